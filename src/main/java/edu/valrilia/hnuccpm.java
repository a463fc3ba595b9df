/*
 * Command-line driver that picks one action from the first argument, compared case-insensitively,
 * and reads the remaining arguments by position: input file, then "-o", then output file. -c1
 * parses a .c file, copies the results that Parser leaves in static fields into a QTFile and
 * serializes it. The other actions load a .q file through QTFile.read and then do one of three
 * things. They print its quadruples, or pass its list, variable table and temporary count to a
 * LoadASM translator and write one line per returned string. Otherwise they merge a .hnus assembly
 * file with the variable count from the .q file that shares its base name.
 */
package edu.valrilia;

import edu.valrilia.parseMiniC.LoadASM;
import edu.valrilia.parseMiniC.Parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Vector;

public class hnuccpm {
	//解析输入参数
	/***
	 * 本程序是MiniC软件编译程序，编译步骤：
	 * 1、输入Java运行参数启动编译器
	 * 2、编译器接收输入程序名称（.c）以及输出的四元组名称（.q）
	 * 3、编译器编译完成后，将四元组对象序列化到文件
	 */
	public static String helpStr = "\t-help\t获取帮助\n"+
								"\t-c1\t调用编译器I将c语言代码编译成四元组\n"+
								"\t-c2\t调用编译器II将c语言代码编译成四元组\n"+
								"\t-svspm\t将四元组转换成非常简单原型机汇编指令\n"+
								"\t-s32\t将四元组转换成Ubuntu 32位 att汇编指令\n"+
								"\t-s64U\t将四元组转换成Ubuntu 64位 att汇编指令\n"+
								"\t-s64W\t将四元组转换成Windows 64位 att汇编指令\n"+
								"\t-skp\t将四元组转换成鲲鹏 64位 Arm V8汇编指令\n"+
								"\t-lvspm\t将原型机汇编指令链接成配置文件\n"+
								"\t-pq\t打印四元组文件内容\n"+
								"\t-o\t指定输出文件\n"+
								"\t示例：./hnucc -c1 t001.c -o t001.q";
	public static String errorStr = "输入参数错误，请输入./hnucc -help查看帮助.\n";
	/**
	 * Arguments are indexed directly, so a command with fewer arguments than its option needs ends
	 * in ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) throws Exception {
		String arg = "";
		//输出合法性判断
		if(args.length==0||args[0].compareToIgnoreCase("-help")==0)
		{//通过compareToIgnoreCase方法来比较字符
			// No arguments at all is treated the same as -help.
			System.out.println(helpStr);
			return;
		}
		//调用编译器生成四元组
		if(args[0].compareToIgnoreCase("-c1")==0)
		{
			arg = args[1];	//获取输入文件名称
			if(!arg.endsWith(".c"))
			{
				System.out.println("编译器仅支持c代码文件！\n");
				return;
			}

			FileReader Fr = new FileReader(args[1]);
			try {
				//下面是词法分析和语法分析程序
				Parser miniCparser = new Parser(Fr);
				miniCparser.reset();
				//跳转到程序入口
				miniCparser.Program();
			} finally {
				// The reader is closed in finally, so it is released even when parsing throws.
				Fr.close();
			}
			
			// The "-o" flag and output name are checked only after parsing, so a bad output
			// argument still costs a full parse and writes nothing.
			arg = args[2];	//获取输出参数标志
			if(arg.compareToIgnoreCase("-o")!=0)
			{
				System.out.println(errorStr);
				return;
			}
			arg = args[3];	//获取输出文件名称
			if(!arg.endsWith(".q"))
			{
				System.out.println("四元组文件必须以.q后缀名结尾!");
				return;
			}
	
			//对编译结果结构进行序列化后写入指定文件
			QTFile qtFile = new QTFile();
			qtFile.strFileName = arg;
			// These values are read from Parser's static fields, which are filled by Program
			// above, so this step must come after parsing.
			qtFile.qtlist = Parser.qtList;
			qtFile.vt = Parser.vt;
			// The temporary count is saved with the program because each backend below receives it
			// alongside the variable table.
			qtFile.tempVarNum = Parser.vng.sequenceId;
			qtFile.write();
			//输出编译结果
			String vStr = "编译成功!\n共有"+Parser.vt.table.size()+"个变量\n"+
			"有"+Parser.vng.sequenceId+"个临时变量\n"+
					"生成"+Parser.qtList.QTList.size()+"个四元组";
			System.out.println(vStr);
			
		}
		//将四元组打印到命令行
		else if(args[0].compareToIgnoreCase("-pq")==0)
		{
			arg = args[1];	//获取四元组文件名称
			if(!arg.endsWith(".q"))
			{
				System.out.println("四元组文件必须以.q结尾");
				return;
			}
			QTFile qtFile = new QTFile();
			// read returns a new object, which replaces the empty placeholder created just above.
			qtFile = qtFile.read(args[1]);
			//打印四元组
			System.out.print(qtFile.qtlist.getQTTableStr());
		}
		//将四元组转换成X86 Ubuntu 32位AT&T汇编程序
		else if(args[0].compareToIgnoreCase("-s32")==0)
		{			
			arg = args[1];	//获取四元组文件名称
			if(!arg.endsWith(".q"))
			{
				System.out.println("四元组文件必须以.q结尾");
				return;
			}
			arg = args[2];	//获取输出参数标志
			if(arg.compareToIgnoreCase("-o")!=0)
			{
				System.out.println(errorStr);
				return;
			}
			arg = args[3];	//获取输出文件名称
			if(!arg.endsWith(".s"))
			{
				System.out.println("ubuntu汇编文件必须以.s后缀名结尾!");
				return;
			}
			//根据四元组转换成X86 Ubuntu 32位AT&T汇编程序
			QTFile qtFile = new QTFile();
			qtFile = qtFile.read(args[1]);
			// Each element is written as one line.
			Vector<String> v = LoadASM.transferASMofUbuntu32(qtFile.qtlist,qtFile.vt,qtFile.tempVarNum);
			//输出到指定文件
			File file=new File(arg);
			// Removes a regular file already at the output path before the writer creates the new
			// one.
			if(file.isFile()&&file.exists())
				file.delete();
			FileWriter fileWriter=new FileWriter(arg);
			for(int loop=0;loop<v.size();loop++)
			{
				// arg is reused as the line buffer, so from here on the output path is only in
				// args[3], which the success message uses.
				arg = v.get(loop);
				// Every line, including the last, ends with "\n".
				fileWriter.append(arg+"\n");
			}
			//关闭文件输出流
			fileWriter.close();
			System.out.println("X86 32位AT&T汇编代码生成成功，写入文件"+args[3]);
		}	
		//将四元组转换成X86 64位AT&T汇编程序
		else if(args[0].compareToIgnoreCase("-s64U")==0)
		{			
			arg = args[1];	//获取四元组文件名称
			if(!arg.endsWith(".q"))
			{
				System.out.println("四元组文件必须以.q结尾");
				return;
			}
			arg = args[2];	//获取输出参数标志
			if(arg.compareToIgnoreCase("-o")!=0)
			{
				System.out.println(errorStr);
				return;
			}
			arg = args[3];	//获取输出文件名称
			if(!arg.endsWith(".s"))
			{
				System.out.println("ubuntu汇编文件必须以.s后缀名结尾!");
				return;
			}
			//根据四元组转换成X86 Ubuntu 64位AT&T汇编程序
			QTFile qtFile = new QTFile();
			qtFile = qtFile.read(args[1]);
			// The flow is the same as -s32; only the LoadASM translator and the message differ.
			Vector<String> v = LoadASM.transferASMofUbuntu64(qtFile.qtlist,qtFile.vt,qtFile.tempVarNum);
			//输出到指定文件
			File file=new File(arg);
			if(file.isFile()&&file.exists())
				file.delete();
			FileWriter fileWriter=new FileWriter(arg);
			for(int loop=0;loop<v.size();loop++)
			{
				arg = v.get(loop);
				fileWriter.append(arg+"\n");
			}
			//关闭文件输出流
			fileWriter.close();
			System.out.println("X86 Ubuntu 64位AT&T汇编代码生成成功，写入文件"+args[3]);
		}	
		//将四元组转换成X86 Windows 64位AT&T汇编程序
		else if(args[0].compareToIgnoreCase("-s64W")==0)
		{		
			arg = args[1];	//获取四元组文件名称
			if(!arg.endsWith(".q"))
			{
				System.out.println("四元组文件必须以.q结尾");
				return;
			}
			arg = args[2];	//获取输出参数标志
			if(arg.compareToIgnoreCase("-o")!=0)
			{
				System.out.println(errorStr);
				return;
			}
			arg = args[3];	//获取输出文件名称
			if(!arg.endsWith(".s"))
			{
				System.out.println("windows汇编文件必须以.s后缀名结尾!");
				return;
			}
			//根据四元组转换成X86 Windows 64位AT&T汇编程序
			QTFile qtFile = new QTFile();
			qtFile = qtFile.read(args[1]);
			// The flow is the same as -s32, using the Windows 64-bit translator.
			Vector<String> v = LoadASM.transferASMofWindows64(qtFile.qtlist,qtFile.vt,qtFile.tempVarNum);
			//输出到指定文件
			File file=new File(arg);
			if(file.isFile()&&file.exists())
				file.delete();
			FileWriter fileWriter=new FileWriter(arg);
			for(int loop=0;loop<v.size();loop++)
			{
				arg = v.get(loop);
				fileWriter.append(arg+"\n");
			}
			//关闭文件输出流
			fileWriter.close();
			System.out.println("X86 Windows 64位AT&T汇编代码生成成功，写入文件"+args[3]);
		}	
		//将四元组转换成鲲鹏 64位Arm v8汇编程序
		else if(args[0].compareToIgnoreCase("-skp")==0)
		{		
		arg = args[1];	//获取四元组文件名称
		if(!arg.endsWith(".q"))
		{
			System.out.println("四元组文件必须以.q结尾");
			return;
		}		
		arg = args[2];	//获取输出参数标志
		if(arg.compareToIgnoreCase("-o")!=0)
		{
			System.out.println(errorStr);
			return;
		}
		arg = args[3];	//获取输出文件名称
		if(!arg.endsWith(".s"))
		{
			System.out.println("鲲鹏汇编文件必须以.s后缀名结尾!");
			return;
		}
		//根据四元组转换成鲲鹏 64位Arm v8汇编程序
		QTFile qtFile = new QTFile();
		qtFile = qtFile.read(args[1]);
		// The flow is the same as -s32, using the Arm v8 translator.
		Vector<String> v = LoadASM.transferASMofArmV8(qtFile.qtlist,qtFile.vt,qtFile.tempVarNum);
		//输出到指定文件
		File file=new File(arg);
		if(file.isFile()&&file.exists())
			file.delete();
		FileWriter fileWriter=new FileWriter(arg);
		for(int loop=0;loop<v.size();loop++)
		{
			arg = v.get(loop);
			fileWriter.append(arg+"\n");
		}
		//关闭文件输出流
		fileWriter.close();
		System.out.println("鲲鹏 64位Arm V8汇编代码生成成功，写入文件"+args[3]);
	}	
		//将四元组转换成原型机汇编程序
		else if(args[0].compareToIgnoreCase("-svspm")==0)
		{	
		arg = args[1];	//获取四元组文件名称
		if(!arg.endsWith(".q"))
		{
			System.out.println("四元组文件必须以.q结尾");
			return;
		}		
		arg = args[2];	//获取输出参数标志
		if(arg.compareToIgnoreCase("-o")!=0)
		{
			System.out.println(errorStr);
			return;
		}
		arg = args[3];	//获取输出文件名称
		// This backend requires a .hnus output name instead of .s.
		if(!arg.endsWith(".hnus"))
		{
			System.out.println("原型机汇编文件必须以.hnus后缀名结尾!");
			return;
		}
		//根据四元组转换成原型机汇编程序
		QTFile qtFile = new QTFile();
		qtFile = qtFile.read(args[1]);
		Vector<String> v = LoadASM.transferASMofHnuVSPM(qtFile.qtlist,qtFile.vt,qtFile.tempVarNum);
		//输出到指定文件
		File file=new File(arg);
		if(file.isFile()&&file.exists())
			file.delete();
		FileWriter fileWriter=new FileWriter(arg);
		for(int loop=0;loop<v.size();loop++)
		{
			arg = v.get(loop);
			fileWriter.append(arg+"\n");
		}
		//关闭文件输出流
		fileWriter.close();
		System.out.println("原型机HNUVSPM汇编代码生成成功，写入文件"+args[3]);
		}	
		//将原型机可执行汇编程序生成待执行配置文件
		else if(args[0].compareToIgnoreCase("-lpm")==0)
		{//	
			//	-lpm t001.hnus	原型机编译配置
			//	产生t001.config: 汇编文件第一行、变量数量、汇编文件第二行、t001.txt
			//	产生t001.txt,拷贝其余汇编代码内容，过滤掉所有注释
			arg = args[1];	//获取原型机汇编代码文件
			if(!arg.endsWith(".hnus"))
			{
				System.out.println("原型机汇编文件名必须以.hnus结尾");
				return;
			}
			//原型机汇编代码文件：t001_8.hnus
			//HNUVSPM汇编代码文件名：t001_8
			String filename = arg.substring(0, arg.indexOf(".hnus")); 
			//如果有同名旧配置文件则删除
			File file=new File(filename+".config");
			if(file.isFile()&&file.exists())
				file.delete();
			//如果有同名旧配置文件则删除
			file=new File(filename+".data");
			if(file.isFile()&&file.exists())
				file.delete();
			//读取四元组文件获取原型机变量数
			QTFile qtFile = new QTFile();
			// The .q file must sit beside the .hnus file under the same base name, or read throws.
			qtFile = qtFile.read(filename+".q");
			// The total is named variables plus temporaries, so 5 variables and 3 temporaries give
			// 8.
			int varnum = qtFile.vt.table.size()+qtFile.tempVarNum;
			//打开原型机汇编代码文件
			BufferedReader br = new BufferedReader(new FileReader(args[1]));
			//输出到指定文件
			FileWriter fileWriter=new FileWriter(filename+".config");
			// The first two lines of the .hnus file go into .config, with the variable count
			// between them.
			arg = br.readLine();
			fileWriter.append(arg+"\n");	//写入启动Flag
			fileWriter.append(Integer.toString(varnum)+"\n");	//写入变量数量
			arg = br.readLine();
			fileWriter.append(arg+"\n");	//写入原型机汇编函数入口
			// The .txt file name is the last line of .config and has no trailing newline.
			fileWriter.append(filename+".txt");	//写入原型机汇编代码文件名
			//关闭文件输出流
			fileWriter.close();
			//打开输出文件.txt
			fileWriter=new FileWriter(filename+".txt");
			//去掉原型机汇编代码中的注释和首尾空格
			arg = br.readLine();	
			while(arg!=null)
			{
				// Everything from the first '#' onward is dropped. A line that is only a comment
				// becomes an empty line, which is still written, so the line count is kept.
				if(arg.indexOf('#')>=0)
				{
					arg = arg.substring(0,arg.indexOf('#'));
				}
				arg = arg.trim();	//去掉头尾空格
				fileWriter.append(arg+"\n");
				arg = br.readLine();	
			}
			//关闭文件输入流
			br.close();
			//关闭文件输出流
			fileWriter.close();

			System.out.println("原型机汇编代码链接配置完成，写入文件"+filename+".config");
		}
		//将原型机汇编指令链接成待执行文件
		else if(args[0].compareToIgnoreCase("-lvspm")==0)
		{//	
			//	-lvspm t001.hnus	非常简单原型机编译配置
			//	产生t001.txt: 第一行为变量个数，其后为去掉首尾空格的汇编代码
			arg = args[1];	//获取原型机汇编代码文件
			if(!arg.endsWith(".hnus"))
			{
				System.out.println("原型机汇编文件名必须以.hnus结尾");
				return;
			}
			//原型机汇编代码文件：t001_r.hnus
			//HNUVSPM汇编代码文件名：t001_r
			String filename = arg.substring(0, arg.indexOf(".hnus")); 
			//如果有同名旧输出文件则删除
			File file=new File(filename+".txt");
			if(file.isFile()&&file.exists())
				file.delete();
			//读取四元组文件获取原型机变量数
			QTFile qtFile = new QTFile();
			qtFile = qtFile.read(filename+".q");
			// The header written below is this total plus 8, so 5 variables and 3 temporaries give
			// 16.
			int varnum = qtFile.vt.table.size()+qtFile.tempVarNum;
			//打开输出文件.txt
			FileWriter fileWriter=new FileWriter(filename+".txt");
			//打开原型机汇编代码文件
			BufferedReader br = new BufferedReader(new FileReader(args[1]));
			//写入变量总个数（另加8个）
			fileWriter.append(Integer.toString(varnum+8)+"\n");
			//读取汇编文件内容
			arg = br.readLine();	//读取一行汇编代码
			// Unlike -lpm, every line is copied, including the first two and any '#' text; lines
			// are only trimmed.
			while(arg!=null)
			{
				arg = arg.trim();
				fileWriter.append(arg+"\n");
				arg = br.readLine();	//读取一行汇编代码
			}
			//关闭文件输入流
			br.close();
			//关闭文件输出流写入文件
			fileWriter.close();
			
			System.out.println("非常简单原型机汇编代码链接配置完成，写入文件"+filename+".txt");
		}
		else
		{
			// Any first argument not matched above ends here without reading any file.
			System.out.println("参数错误！");
		}
	}
}
