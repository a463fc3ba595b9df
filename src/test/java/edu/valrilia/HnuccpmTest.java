/*
 * Drives the command-line entry point end to end: compiles small C programs to a .q file in a
 * temporary folder, prints its quadruples, generates assembly for each target and checks argument
 * errors by comparing captured standard output. The helpers run, write, read and path share the
 * per-test folder, and quadruples and assemble chain a compile with a second command reading the
 * .q file just written. The expected tables and assembly text therefore pin the exact output of
 * the parser and LoadASM together.
 */
package edu.valrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.valrilia.linker.GenericClass;
import edu.valrilia.parseMiniC.ParseException;
import edu.valrilia.parseMiniC.Parser;
import edu.valrilia.parseMiniC.ParserConstants;
import edu.valrilia.parseMiniC.Token;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 通过命令行入口hnuccpm.main检验各模式
 */
public class HnuccpmTest
{
	/**
	 * Covers a while loop, an if/else returning in both branches and an initialized declaration;
	 * compiles to 2 variables, 4 temporaries and 16 quadruples.
	 */
	static final String EXAMPLE = "int main() { int a, b = 3; a = 5; while (a > 0) { b = b + a * 2; a = a - 1; }"
			+ " if (b >= 30) return b - 30; else return b; }";
	/**
	 * Gives 1 variable and 2 temporaries, so the frame needs 12 bytes, and covers both / and %.
	 */
	static final String SMALL = "int main() { int a = 7; if (a > 2) a = a / 2; return a % 3; }";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 运行命令行入口，返回其标准输出 */
	String run(String... args) throws Exception
	{
		// Standard output is swapped for a UTF-8 buffer and restored in finally, so an exception
		// thrown by main still leaves System.out intact for later tests.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try
		{
			hnuccpm.main(args);
		}
		finally
		{
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}

	String path(String name)
	{
		return new File(folder.getRoot(), name).getPath();
	}

	String write(String name, String text) throws Exception
	{
		Files.write(new File(path(name)).toPath(), text.getBytes(StandardCharsets.UTF_8));
		return path(name);
	}

	String read(String name) throws Exception
	{
		return new String(Files.readAllBytes(new File(path(name)).toPath()), StandardCharsets.UTF_8);
	}

	/** 编译源程序，返回四元组表 */
	String quadruples(String source) throws Exception
	{
		// The .q file from the first run is the input of -pq.
		run("-c1", write("t.c", source), "-o", path("t.q"));
		return run("-pq", path("t.q"));
	}

	@Test
	public void helpPrintsTheModes() throws Exception
	{
		String help = run("-HELP");
		assertTrue(help.contains("-c1") && help.contains("-s64W") && help.contains("./hnucc -c1 t001.c -o t001.q"));
	}

	@Test
	public void compileWritesTheQFile() throws Exception
	{
		// Counts: variables a and b, temporaries T1 to T4, quadruples numbered 0 to 15.
		assertEquals("编译成功!\n共有2个变量\n有4个临时变量\n生成16个四元组\n",
				run("-c1", write("t.c", EXAMPLE), "-o", path("t.q")));
		assertTrue(new File(path("t.q")).length() > 0);
	}

	@Test
	public void printQuadruplesOfTheExample() throws Exception
	{
		// Loop layout: (2) tests the condition and jumps into the body at 4, (3) leaves to 10, and
		// (9) jumps back to 2; (14) targets 16, one past the last quadruple.
		assertEquals("(0) (=, 3, _, b)\n(1) (=, 5, _, a)\n(2) (j>, a, 0, 4)\n(3) (j, _, _, 10)\n"
				+ "(4) (*, a, 2, T1)\n(5) (+, b, T1, T2)\n(6) (=, T2, _, b)\n(7) (-, a, 1, T3)\n"
				+ "(8) (=, T3, _, a)\n(9) (j, _, _, 2)\n(10) (j>=, b, 30, 12)\n(11) (j, _, _, 15)\n"
				+ "(12) (-, b, 30, T4)\n(13) (ret, T4, _, _)\n(14) (j, _, _, 16)\n(15) (ret, b, _, _)\n",
				quadruples(EXAMPLE));
	}

	@Test
	public void secondCompileStartsFromEmptyTables() throws Exception
	{
		// The first compile fills the tables; the second must report only SMALL's counts, so state
		// from the earlier run has to be cleared.
		run("-c1", write("a.c", EXAMPLE), "-o", path("a.q"));
		assertEquals("编译成功!\n共有1个变量\n有2个临时变量\n生成7个四元组\n",
				run("-c1", write("b.c", SMALL), "-o", path("b.q")));
	}

	@Test
	public void ifWithoutElseInsideWhileAndUnaryMinus() throws Exception
	{
		// Unary minus is emitted as subtraction from 0, as in (7) and (9); the if without else
		// skips its body with (4), and the program ends with the back jump (11) and no ret
		// quadruple.
		assertEquals("(0) (=, 0, _, a)\n(1) (j<, a, 9, 3)\n(2) (j, _, _, 12)\n(3) (j!=, a, 2, 5)\n"
				+ "(4) (j, _, _, 7)\n(5) (+, a, 1, T1)\n(6) (=, T1, _, a)\n(7) (-, 0, a, T2)\n"
				+ "(8) (*, T2, 2, T3)\n(9) (-, 0, T3, T4)\n(10) (=, T4, _, a)\n(11) (j, _, _, 1)\n",
				quadruples("int main() { int a = 0; /* 注释 */ while (a < 9) { if (a != 2) a = a + 1; // 注释\n"
						+ " a = -(-a * 2); } }"));
	}

	@Test
	public void semanticAndSyntaxErrors() throws Exception
	{
		// Each pair is the source and the expected start of the ParseException message; the
		// exception escapes main and run, so no output is compared.
		String[][] cases = {
			{"int main() {\n int x;\n y = 1; }", "Undefined: y at line 3"},
			{"int main() { int a; int a; }", "Conflicting: a at line 1"},
			{"int main() { int a; a = ; }", "Encountered \" \";\""},
		};
		for (String[] c : cases)
		{
			try
			{
				run("-c1", write("e.c", c[0]), "-o", path("e.q"));
				fail(c[0]);
			}
			catch (ParseException e)
			{
				assertTrue(e.getMessage(), e.getMessage().startsWith(c[1]));
			}
		}
		assertEquals("Fun", GenericClass.toString[GenericClass.Fun]);
	}

	@Test
	public void wrongArgumentsPrintTheirMessages() throws Exception
	{
		String q = path("t.q");
		// A valid .q file is compiled first so each case fails only on the argument under test.
		run("-c1", write("t.c", SMALL), "-o", q);
		// Each row holds the expected output first and the arguments after it; copyOfRange drops
		// that first element before calling run.
		String[][] cases = {
			{"编译器仅支持c代码文件！\n\n", "-c1", path("t.txt"), "-o", q},
			{hnuccpm.errorStr + "\n", "-c1", path("t.c"), "-x", q},
			{"四元组文件必须以.q后缀名结尾!\n", "-c1", path("t.c"), "-o", path("t.s")},
			{"四元组文件必须以.q结尾\n", "-pq", path("t.txt")},
			{"ubuntu汇编文件必须以.s后缀名结尾!\n", "-s32", q, "-o", path("t.asm")},
			{"ubuntu汇编文件必须以.s后缀名结尾!\n", "-s64U", q, "-o", path("t.asm")},
			{"windows汇编文件必须以.s后缀名结尾!\n", "-s64W", q, "-o", path("t.asm")},
			{"鲲鹏汇编文件必须以.s后缀名结尾!\n", "-skp", q, "-o", path("t.asm")},
			{"原型机汇编文件必须以.hnus后缀名结尾!\n", "-svspm", q, "-o", path("t.s")},
			{"原型机汇编文件名必须以.hnus结尾\n", "-lpm", path("t.s")},
			{"原型机汇编文件名必须以.hnus结尾\n", "-lvspm", path("t.s")},
			{"参数错误！\n", "-c3", path("t.c")},
		};
		for (String[] c : cases)
			assertEquals(c[1], c[0], run(java.util.Arrays.copyOfRange(c, 1, c.length)));
	}

	@Test
	public void readRefusesClassesOutsideTheQFileTypes() throws Exception
	{
		// Writes a serialized object of a type outside the quadruple structures; reading it as a
		// .q file is expected to fail with InvalidClassException naming that class.
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path("bad.q")));
		oos.writeObject(new AtomicInteger(1));
		oos.close();
		try
		{
			new QTFile().read(path("bad.q"));
			fail();
		}
		catch (InvalidClassException e)
		{
			assertTrue(e.getMessage().contains("java.util.concurrent.atomic.AtomicInteger"));
		}
	}

	@Test
	public void tokenToJsonArrayOfTheParsersTokens() throws Exception
	{
		Parser parser = new Parser(new StringReader("int main() { return 0; }"));
		parser.reset();
		// The first token is fetched before parsing; tokenToJsonArray walks from it to the end
		// marker with image "" and kind 0.
		Token first = parser.getToken(1);
		parser.Program();
		String json = GenericClass.tokenToJsonArray(first);
		assertTrue(json, json.startsWith("[{image:\"int\",kind:\"" + ParserConstants.INT + "\"},{image:\"main\",kind:\"")
				&& json.contains("{image:\"0\",kind:\"" + ParserConstants.NUMBER + "\"}")
				&& json.endsWith(",{image:\"\",kind:\"0\"}]"));
		// Quotes and backslashes inside an image must come out escaped in the JSON string.
		assertEquals("[{image:\"\\\"a\\\\\\\"b\\\"\",kind:\"0\"}]", GenericClass.tokenToJsonArray(new Token(0, "\"a\\\"b\"")));
	}

	/** 编译SMALL后按mode生成汇编文件，返回其内容 */
	String assemble(String mode, String output) throws Exception
	{
		// Every assembly test starts from a fresh SMALL compile.
		run("-c1", write("t.c", SMALL), "-o", path("t.q"));
		run(mode, path("t.q"), "-o", path(output));
		return read(output);
	}

	@Test
	public void ubuntu32() throws Exception
	{
		String s = assemble("-s32", "t.s");
		// Frame size 16 and slots -4 and -8 follow from 1 variable and 2 temporaries; j> becomes
		// jg through the CONDITION table.
		assertTrue(s, s.startsWith(".text\n.globl main\nmain:\npushl %ebp\nmovl %esp, %ebp\nsubl $16, %esp\n.L0:\n"
				+ "# (0) (=, 7, _, a)\nmovl $7, %eax\nmovl %eax, -4(%ebp)\n.L1:\n# (1) (j>, a, 2, 3)\n"
				+ "movl -4(%ebp), %eax\ncmpl $2, %eax\njg .L3\n.L2:\n# (2) (j, _, _, 5)\njmp .L5\n.L3:\n"
				+ "# (3) (/, a, 2, T1)\nmovl -4(%ebp), %eax\ncltd\nmovl $2, %ecx\nidivl %ecx\nmovl %eax, -8(%ebp)\n"));
		// T2 lands at -12, and .L7 is the return-0 epilogue after the 7 quadruples.
		assertTrue(s, s.endsWith("idivl %ecx\nmovl %edx, -12(%ebp)\n.L6:\n# (6) (ret, T2, _, _)\n"
				+ "movl -12(%ebp), %eax\nleave\nret\n.L7:\nmovl $0, %eax\nleave\nret\n"));
	}

	@Test
	public void ubuntu64AndWindows64() throws Exception
	{
		String s = assemble("-s64U", "t.s");
		assertTrue(s, s.startsWith(".text\n.globl main\nmain:\npushq %rbp\nmovq %rsp, %rbp\nsubq $16, %rsp\n"));
		assertTrue(s, s.contains("cmpl $2, %eax\njg .L3\n") && s.contains("idivl %ecx\nmovl %edx, -12(%rbp)\n")
				&& s.endsWith("movl -12(%rbp), %eax\nleave\nret\n.L7:\nmovl $0, %eax\nleave\nret\n"));
		// The Windows output must equal the Ubuntu 64-bit one except for the .def directive before
		// main:.
		assertEquals(s.replace("main:", ".def main; .scl 2; .type 32; .endef\nmain:"), assemble("-s64W", "w.s"));
	}

	@Test
	public void armV8() throws Exception
	{
		String s = assemble("-skp", "t.s");
		// Arm addresses slots upward from sp in steps of 4 and loads immediates in the = literal
		// form.
		assertTrue(s, s.startsWith(".text\n.global main\n.type main, %function\nmain:\nsub sp, sp, #16\n.L0:\n"
				+ "// (0) (=, 7, _, a)\nldr w0, =7\nstr w0, [sp, #0]\n"));
		assertTrue(s, s.contains("ldr w0, [sp, #0]\nldr w1, =2\ncmp w0, w1\nb.gt .L3\n.L2:\n// (2) (j, _, _, 5)\nb .L5\n"));
		assertTrue(s, s.contains("sdiv w2, w0, w1\nstr w2, [sp, #4]\n")
				&& s.contains("ldr w1, =3\nsdiv w2, w0, w1\nmsub w0, w2, w1, w0\nstr w0, [sp, #8]\n"));
		assertTrue(s, s.endsWith("ldr w0, [sp, #8]\nadd sp, sp, #16\nret\n.L7:\nmov w0, #0\nadd sp, sp, #16\nret\n"));
	}

	@Test
	public void prototypeMachineAndItsLoadFiles() throws Exception
	{
		String s = assemble("-svspm", "t.hnus");
		assertTrue(s, s.startsWith("START\nmain\nmain:\nL0:\n# (0) (=, 7, _, a)\nMOVI R0, 7\nSTORE R0, 0\nL1:\n"
				+ "# (1) (j>, a, 2, 3)\nLOAD R0, 0\nMOVI R1, 2\nCMP R0, R1\nJG L3\nL2:\n# (2) (j, _, _, 5)\nJMP L5\n"));
		assertTrue(s, s.contains("LOAD R0, 0\nMOVI R1, 2\nDIV R0, R1\nSTORE R0, 1\n")
				&& s.endsWith("MOD R0, R1\nSTORE R0, 2\nL6:\n# (6) (ret, T2, _, _)\nLOAD R0, 2\nHALT\nL7:\nMOVI R0, 0\nHALT\n"));

		// -lpm is expected to write t.config and a t.txt holding the program from main: on with
		// every # comment removed.
		run("-lpm", path("t.hnus"));
		assertEquals("START\n3\nmain\n" + path("t.txt"), read("t.config"));
		assertEquals(s.substring(s.indexOf("main:")).replaceAll("# .*", ""), read("t.txt"));

		run("-lvspm", path("t.hnus"));
		assertEquals("11\n" + s, read("t.txt"));
	}
}
