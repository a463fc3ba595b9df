/*
 * Gathers static constants and helpers for the linker: status codes with their names, register and
 * state codes, power-of-two rounding, parsing of integer literals, splitting an int into bytes in
 * either byte order, escaping of strings, and conversion of a parser token chain into a JavaScript
 * array literal. No method keeps state between calls; the ELF classes use intToLittleEndianInt for
 * every multi-byte field they write.
 */
package edu.valrilia.linker;

import edu.valrilia.parseMiniC.ParserConstants;
import edu.valrilia.parseMiniC.Token;

import java.math.BigInteger;

public class GenericClass
{
	/*proto*/
	public static final int SUCCESS = 0;
	public static final int Undefined = 1;//符号引用定义之前
	public static final int Conflicting = 2;//定义之间冲突
	public static final int Muldefined = 3;//多次赋值
	public static final int Pointer = 4;//取指针前请先取地址
	public static final int Array = 5;//对于数组类型的使用错误
	public static final int Const = 6;//对于常量的使用错误
	public static final int Var = 7;//对于变量的使用错误
	public static final int Fun = 8;//对于函数的使用错误
	/*7 8 = Var Fun*/
	
	public static final int green = 100002 +7;
	public static final int yellow = 200002 +7;
	public static final int red = 300002 +7;
	
	//X86寄存器
	public static final int EAX = -1;
	public static final int EBX = -2;
	public static final int ECX = -3;
	public static final int EDX = -4;
	
	/**
	 * Every register code is negative and distinct from the others; the 16-bit and 8-bit registers
	 * repeat their 32-bit register's digit, e.g. EBX -2, BX -22, BH -222, BL -2222.
	 */
	public static final int AX = -11;
	public static final int BX = -22;
	public static final int CX = -33;
	public static final int DX = -44;
	
	public static final int AH = -111;
	public static final int BH = -222;
	public static final int CH = -333;
	public static final int DH = -444;
	
	public static final int AL = -1111;
	public static final int BL = -2222;
	public static final int CL = -3333;
	public static final int DL = -4444;
	
	public static final int ESP = -5;//栈顶指针
	public static final int EBP = -6;//栈底
	public static final int EIP = -7;//下一条代码的地址
	
	public static final int HALT = 8967;//挂起状态。。
	public static final int READY = 68;//准备状态。。
	public static final int RUNNING = 846;//运行状态。。
	
	/**
	 * This array is indexed by the status codes above, so its entry order must match SUCCESS = 0
	 * through Fun = 8.
	 */
	public static final String[] toString = {
		"SUCCESS",
		"Undefined",
		"Conflicting",
		"Muldefined",
		"Pointer",
		"Array",
		"Const",
		"Var",
		"Fun",
	};
	
	/* 插入bss的空洞对齐的问题*/
	public static int getMultiple(int number,int align){
		// Adds align - 1 and then clears the low bits; e.g. number 13 with align 8 gives (13 + 7)
		// & ~7 = 16, while 16 stays 16. The result is correct only when align is a power of two,
		// and align 0 gives 0.
		return (number + (align - 1)) & ~(align - 1);
	}
	
	/**
	 * 解析十进制、八进制(0开头)和十六进制(0x开头)整数，失败时返回0
	 */
	public static int toInt(String str) {
		if (str == null)
			return 0;
		if (str.equals(""))
			return 0;
		try {
			BigInteger b;
			// A leading 0 picks the base: "0x1F" is read as hex and gives 31, "017" is read as
			// octal and gives 15, while "09" or "0x" throw inside the try and give 0.
			if (str.length() >= 2) {
				if (str.charAt(0) == '0') {
					if (str.charAt(1) == 'x' || str.charAt(1) == 'X') {
						b = new BigInteger(str.substring(2), 16);
					} else {
						b = new BigInteger(str, 8);
					}
				} else {
					b = new BigInteger(str);
				}
			} else {
				b = new BigInteger(str);
			}
			// intValue keeps only the low 32 bits, so "4294967297" (2^32 + 1) returns 1 without an
			// error.
			return b.intValue();
		} catch (Exception e) {
			return 0;
		}
	}
	
	
	/**
	 *  big 2 little 整型的字节序转换了
	 * @param num
	 * @return char addr[]
	 */
	public static char[] intToLittleEndianChar(int num){
		// The unsigned shift keeps every slot in 0..255, even for negative input; e.g. 0x12345678
		// gives {0x78, 0x56, 0x34, 0x12}, and -1 gives four 0xff.
		char addr[] = new char[4];
		addr[0] = (char) (num & 0xff);
		addr[1] = (char) ((num >>> 8)  & 0xff);
		addr[2] = (char) ((num >>> 16) & 0xff);
		addr[3] = (char) ((num >>> 24) & 0xff);
		return addr;
	}

	/**
	 * little 2 big 整型的字节序转换了
	 * @param num
	 * @return char addr[]
	 */
	public static char[] intToBigEndianChar(int num){
		char addr[] = new char[4];
		addr[3] = (char) (num & 0xff);
		addr[2] = (char) ((num >>> 8)  & 0xff);
		addr[1] = (char) ((num >>> 16) & 0xff);
		addr[0] = (char) ((num >>> 24) & 0xff);
		return addr;
	}
	
	/**
	 * 整型的字节序转换了
	 * @param num
	 * return int addr[]
	 */
	public static int[] intToLittleEndianInt(int num){
		int addr[] = new int[4];
		addr[0] = (num & 0xff);
		addr[1] = ((num >>> 8)  & 0xff);
		addr[2] = ((num >>> 16) & 0xff);
		addr[3] = ((num >>> 24) & 0xff);
		return addr;
	}
	/**
	 * 整型的字节序转换了
	 * @param num
	 * return int addr[]
	 */
	public static int[] intToBigEndianInt(int num){
		int addr[] = new int[4];
		addr[3] = (num & 0xff);
		addr[2] = ((num >>> 8)  & 0xff);
		addr[1] = ((num >>> 16) & 0xff);
		addr[0] = ((num >>> 24) & 0xff);
		return addr;
	}
	/**
	 *  str=cmdid:"110" sessionid:"407"
	 * 
	 * @param str
	 * @return new str
	 */
	public static String simplifiedEncoder(String str){
		// Eight characters become %XX codes and every other character passes through unchanged,
		// e.g. cmdid:"110" becomes cmdid:%22110%22. Because % itself becomes %25, an input %22
		// comes out as %2522 and cannot be mistaken for an escaped quote.
		if(str == null || str.equals("")){
			return "";
		}
		char c;
		String res = "";
		for(int i = 0; i < str.length(); i++){
			c = str.charAt(i);
			if(c == '"')
				res += "%22";
			else if(c == '\'')
				res += "%27";
			else if(c == '\\')
				res += "%5C";
			else if(c == '\r')
				res += "%0d";
			else if(c == '\n')
				res += "%0a";
			else if(c == '\t')
				res += "%09";
			else if(c == ' ')
				res += "%20";
			else if(c == '%')
				res += "%25";
			else
				res += c;
		}
		return res;
	}

	/*类似于javascript的toSource处理*/
	public static String tokenToJsonArray(Token token){
        // Walks the given token and each following one through next, printing debug lines to
        // standard output, and returns [{image:"...",kind:"..."},...] in chain order, with kind
        // written as a quoted decimal string; a null token gives "[]".
        boolean first=true;	
		String image,kind;

		String res="[";
		if(token==null) return res+"]";		

		do {
			System.out.println("token.image="+token.image+" token.kind="+token.kind);
			System.out.println("token.image="+token.image);
			System.out.println("token.image.len="+token.image.length());
			System.out.println("tokenImage="+ParserConstants.tokenImage[token.kind]);
			System.out.println("tokenImage.len="+ParserConstants.tokenImage[token.kind].length());


			// Backslashes are escaped first, as \\, then double quotes, as \". The keys are unquoted,
			// so the result is a JavaScript literal rather than strict JSON.
			image=token.image.replaceAll("\\\\","\\\\\\\\").replaceAll("\\\"","\\\\\"");
			kind=token.kind+"";

			// first ensures commas appear only between entries, so a single token gives [{...}].
			if(first)
			{
				first=false;
				res+= "{image:"+'"'+image+'"'+",kind:"+'"'+kind+'"'+"}";
			}
			else res+=	","+"{image:"+'"'+image+'"'+",kind:"+'"'+kind+'"'+"}";
		} while(( token.next!=null)&&(token=token.next)!=null);
		res+="]";
		return res;
	}

}
