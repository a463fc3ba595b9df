/*
 * Turns the quadruple list into assembly text for one of five targets, returned as a Vector with
 * one line per element. Each public method only fixes a target index. transfer then walks the
 * quadruples once, picks a template from BODY by instruction family and fills its placeholders
 * from the per-target tables. Variables and temporaries live in 4-byte slots whose addresses
 * operand computes, and the rounded frame size replaces {n} in both prologue and epilogue.
 */
package edu.valrilia.parseMiniC;

import edu.valrilia.linker.GenericClass;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * 将四元组转换成各目标机的汇编程序。各目标共用一个转换循环，只是模板不同。
 * 变量i存放在第i个存储单元，临时变量Tk存放在第n+k-1个单元（n为变量个数），数为立即数。
 */
public class LoadASM
{
	/**
	 * Target indices; every per-target table below (HEAD, NUMBER, SLOT, LABEL, COMMENT, FAMILY)
	 * must keep its entries in this order.
	 */
	private static final int UBUNTU32 = 0;
	private static final int UBUNTU64 = 1;
	private static final int WINDOWS64 = 2;
	private static final int ARMV8 = 3;
	private static final int HNUVSPM = 4;

	/* 以下按目标机排列；{n}为栈帧大小 */
	private static final String[] HEAD = {
		".text\n.globl main\nmain:\npushl %ebp\nmovl %esp, %ebp\nsubl ${n}, %esp",
		".text\n.globl main\nmain:\npushq %rbp\nmovq %rsp, %rbp\nsubq ${n}, %rsp",
		".text\n.globl main\n.def main; .scl 2; .type 32; .endef\nmain:\npushq %rbp\nmovq %rsp, %rbp\nsubq ${n}, %rsp",
		".text\n.global main\n.type main, %function\nmain:\nsub sp, sp, #{n}",
		"START\nmain\nmain:",
	};
	/**
	 * Prefix marking an immediate; the Arm "=" yields the literal form such as ldr w0, =7, and the
	 * prototype machine takes the bare number.
	 */
	private static final String[] NUMBER = {"$", "$", "$", "=", ""};
	//存储单元s：%1$d为x86的栈帧偏移-4*(s+1)，%2$d为Arm的栈偏移4*s，%3$d为s本身
	private static final String[] SLOT = {"%1$d(%%ebp)", "%1$d(%%rbp)", "%1$d(%%rbp)", "[sp, #%2$d]", "%3$d"};
	private static final String[] LABEL = {".L", ".L", ".L", ".L", "L"};
	private static final String[] COMMENT = {"# ", "# ", "# ", "// ", "# "};
	/**
	 * Maps a target to its row in BODY and CONDITION, so the three x86 targets share one template
	 * set and differ only in HEAD and SLOT.
	 */
	private static final int[] FAMILY = {0, 0, 0, 1, 2};	//x86、Arm、原型机

	/* 以下按指令系统排列，顺序同OPERATORS，其后是条件跳转和程序结尾；
	 * {a}{b}{r}为操作数，{p}为跳转目标的标号，{cc}为条件，{la}{lb}为原型机取数指令 */
	private static final List<String> OPERATORS = Arrays.asList("=", "+", "-", "*", "/", "%", "j", "ret",
			"j<", "j<=", "j>", "j>=", "j==", "j!=");
	/**
	 * Index of the first conditional jump in OPERATORS; every operator from here on uses the
	 * single compare-and-branch template at this BODY position.
	 */
	private static final int JUMP_IF = 8;
	/**
	 * BODY position of the epilogue that returns 0, emitted after the last quadruple.
	 */
	private static final int END = 9;
	/**
	 * In the x86 division templates cltd sign-extends %eax into %edx before idivl, which leaves
	 * the quotient in %eax and the remainder in %edx, so / stores %eax and % stores %edx; on Arm
	 * msub computes a - (a/b)*b for the remainder.
	 */
	private static final String[][] BODY = {
		{
			"movl {a}, %eax\nmovl %eax, {r}",
			"movl {a}, %eax\naddl {b}, %eax\nmovl %eax, {r}",
			"movl {a}, %eax\nsubl {b}, %eax\nmovl %eax, {r}",
			"movl {a}, %eax\nimull {b}, %eax\nmovl %eax, {r}",
			"movl {a}, %eax\ncltd\nmovl {b}, %ecx\nidivl %ecx\nmovl %eax, {r}",
			"movl {a}, %eax\ncltd\nmovl {b}, %ecx\nidivl %ecx\nmovl %edx, {r}",
			"jmp {p}",
			"movl {a}, %eax\nleave\nret",
			"movl {a}, %eax\ncmpl {b}, %eax\nj{cc} {p}",
			"movl $0, %eax\nleave\nret",
		},
		{
			"ldr w0, {a}\nstr w0, {r}",
			"ldr w0, {a}\nldr w1, {b}\nadd w0, w0, w1\nstr w0, {r}",
			"ldr w0, {a}\nldr w1, {b}\nsub w0, w0, w1\nstr w0, {r}",
			"ldr w0, {a}\nldr w1, {b}\nmul w0, w0, w1\nstr w0, {r}",
			"ldr w0, {a}\nldr w1, {b}\nsdiv w2, w0, w1\nstr w2, {r}",
			"ldr w0, {a}\nldr w1, {b}\nsdiv w2, w0, w1\nmsub w0, w2, w1, w0\nstr w0, {r}",
			"b {p}",
			"ldr w0, {a}\nadd sp, sp, #{n}\nret",
			"ldr w0, {a}\nldr w1, {b}\ncmp w0, w1\nb.{cc} {p}",
			"mov w0, #0\nadd sp, sp, #{n}\nret",
		},
		{
			"{la} R0, {a}\nSTORE R0, {r}",
			"{la} R0, {a}\n{lb} R1, {b}\nADD R0, R1\nSTORE R0, {r}",
			"{la} R0, {a}\n{lb} R1, {b}\nSUB R0, R1\nSTORE R0, {r}",
			"{la} R0, {a}\n{lb} R1, {b}\nMUL R0, R1\nSTORE R0, {r}",
			"{la} R0, {a}\n{lb} R1, {b}\nDIV R0, R1\nSTORE R0, {r}",
			"{la} R0, {a}\n{lb} R1, {b}\nMOD R0, R1\nSTORE R0, {r}",
			"JMP {p}",
			"{la} R0, {a}\nHALT",
			"{la} R0, {a}\n{lb} R1, {b}\nCMP R0, R1\nJ{cc} {p}",
			"MOVI R0, 0\nHALT",
		},
	};
	/**
	 * Columns follow j<, j<=, j>, j>=, j==, j!= in OPERATORS; for example j> has index 10, so 10 -
	 * 8 = 2 picks g, gt or G, giving jg, b.gt or JG.
	 */
	private static final String[][] CONDITION = {
		{"l", "le", "g", "ge", "e", "ne"},
		{"lt", "le", "gt", "ge", "eq", "ne"},
		{"L", "LE", "G", "GE", "E", "NE"},
	};

	/**
	 * Each public entry point only fixes the target index and delegates to transfer.
	 */
	public static Vector<String> transferASMofUbuntu32(QTList qtList, VariableTable vt, int tempVarNum)
	{
		return transfer(UBUNTU32, qtList, vt, tempVarNum);
	}

	public static Vector<String> transferASMofUbuntu64(QTList qtList, VariableTable vt, int tempVarNum)
	{
		return transfer(UBUNTU64, qtList, vt, tempVarNum);
	}

	public static Vector<String> transferASMofWindows64(QTList qtList, VariableTable vt, int tempVarNum)
	{
		return transfer(WINDOWS64, qtList, vt, tempVarNum);
	}

	public static Vector<String> transferASMofArmV8(QTList qtList, VariableTable vt, int tempVarNum)
	{
		return transfer(ARMV8, qtList, vt, tempVarNum);
	}

	public static Vector<String> transferASMofHnuVSPM(QTList qtList, VariableTable vt, int tempVarNum)
	{
		return transfer(HNUVSPM, qtList, vt, tempVarNum);
	}

	/**
	 * 每个四元组前是它的标号和注释，最后一个四元组之后的标号处main返回0
	 */
	private static Vector<String> transfer(int target, QTList qtList, VariableTable vt, int tempVarNum)
	{
		int family = FAMILY[target];
		int count = qtList.QTList.size();
		// One 4-byte slot per variable and temporary, passed through getMultiple with 16; for
		// SMALL's one variable and two temporaries, 12 bytes become the 16 the tests expect.
		String size = Integer.toString(GenericClass.getMultiple(4 * (vt.table.size() + tempVarNum), 16));
		Vector<String> v = new Vector<String>(Arrays.asList(HEAD[target].replace("{n}", size).split("\n")));
		// Runs one step past the last quadruple so that label count exists; a jump whose target
		// equals the list size, like (14) (j, _, _, 16) in a 16-quadruple program, lands on the
		// return-0 epilogue.
		for (int loop = 0; loop <= count; loop++)
		{
			// Every quadruple is labelled with its own index, which is how numeric jump targets in
			// result resolve to LABEL + result.
			v.add(LABEL[target] + loop + ":");
			String code = BODY[family][END];
			if (loop < count)
			{
				QTInfo qt = qtList.QTList.get(loop);
				v.add(COMMENT[target] + "(" + loop + ") " + qt);
				int op = OPERATORS.indexOf(qt.operator);
				// Non-jump operators use their own OPERATORS index as BODY position, while all
				// conditional jumps collapse to JUMP_IF. Every placeholder is filled even when the
				// chosen template lacks it, so fields such as "_" or a jump number are formatted
				// and then discarded.
				code = BODY[family][Math.min(op, JUMP_IF)]
						.replace("{cc}", op < JUMP_IF ? "" : CONDITION[family][op - JUMP_IF])
						.replace("{la}", load(qt.arg1)).replace("{lb}", load(qt.arg2))
						.replace("{a}", operand(target, qt.arg1, vt)).replace("{b}", operand(target, qt.arg2, vt))
						.replace("{r}", operand(target, qt.result, vt)).replace("{p}", LABEL[target] + qt.result);
			}
			// {n} is substituted again because the Arm return and epilogue templates restore sp by
			// the frame size.
			v.addAll(Arrays.asList(code.replace("{n}", size).split("\n")));
		}
		return v;
	}

	/**
	 * 操作数在目标机上的写法：数为立即数，变量和临时变量为其存储单元
	 */
	private static String operand(int target, String arg, VariableTable vt)
	{
		// A leading digit marks a numeric constant; anything else is looked up as a variable
		// first.
		if (Character.isDigit(arg.charAt(0)))
			return NUMBER[target] + arg;
		int slot = vt.table.indexOf(arg);
		if (slot < 0)
			slot = vt.table.size() + GenericClass.toInt(arg.substring(1)) - 1;	//临时变量Tk
		// All three encodings are passed and each SLOT pattern picks one by explicit argument
		// index. For SMALL, a is slot 0 and T1 is 1 + 1 - 1 = 1, giving -4(%ebp) and -8(%ebp) on
		// x86, [sp, #0] and [sp, #4] on Arm, 0 and 1 on the prototype machine.
		return String.format(SLOT[target], -4 * (slot + 1), 4 * slot, slot);
	}

	/**
	 * 原型机取操作数的指令
	 */
	private static String load(String arg)
	{
		// Uses the same leading-digit test as operand, so an immediate is moved with MOVI and a
		// memory slot read with LOAD.
		return Character.isDigit(arg.charAt(0)) ? "MOVI" : "LOAD";
	}
}
