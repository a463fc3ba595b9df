/*
 * Holds one compiled quadruple program (its quadruple list, variable table and temporary count)
 * and stores or loads it with Java object serialization. write() serializes the whole object to
 * strFileName. read() deserializes the single object in a named file, passing every class name in
 * the stream through isQTFileClass first, and casts the result back to QTFile.
 */
package edu.valrilia;

import edu.valrilia.parseMiniC.QTList;
import edu.valrilia.parseMiniC.VariableTable;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * Q文件类，实现文件的读取和写入
 */
public class QTFile implements Serializable{

	private static final long serialVersionUID = 1L;
	public String strFileName;
	public QTList qtlist;
	public VariableTable vt;
	public int tempVarNum;	//临时变量个数
	
	/**
	 * 将生成的四元组对象序列化到文件
	 * @throws IOException 
	 */
	public void write() throws IOException
	{
	    ObjectOutputStream oos = new ObjectOutputStream(
	        new FileOutputStream(strFileName));

	    // Serializing this object also serializes qtlist and vt, so their classes must be
	    // Serializable for the write to succeed.
	    oos.writeObject(this);	//写入信息

	    oos.close();	//关闭输出流
	}
	
	/**
	 * 将目标文件的四元组对象反序列化到内存
	 * @param filename 四元组文件名
	 * @return 反序列化得到的QTFile对象
	 * @throws Exception
	 */
	public QTFile read(String filename) throws Exception
	{
	    //反序列化对象
	    ObjectInputStream ois = new ObjectInputStream(
	        new FileInputStream(filename)) {
	    	@Override
	    	protected Class<?> resolveClass(ObjectStreamClass desc)
	    			throws IOException, ClassNotFoundException {
	    		// Each class descriptor is checked here before it is loaded, and any disallowed
	    		// name stops the whole read with InvalidClassException.
	    		if (!isQTFileClass(desc.getName()))
	    			throw new InvalidClassException(desc.getName(), "不支持的四元组文件内容类型");
	    		return super.resolveClass(desc);
	    	}

	    	@Override
	    	protected Class<?> resolveProxyClass(String[] interfaces)
	    			throws IOException, ClassNotFoundException {
	    		// Dynamic proxy classes are always refused.
	    		throw new InvalidClassException("不支持的四元组文件内容类型");
	    	}
	    };

	    Object obj;
	    try {
	    	obj = ois.readObject();	//读取信息

	    	//目标文件要保证存在，否则出现异常
	    } finally {
	    	// Closing in finally releases the file even when readObject throws.
	    	ois.close();
	    }
	    
	    // If the stored root object is some other allowed type, this cast throws
	    // ClassCastException.
	    return (QTFile)obj;
	}
	
	/**
	 * 判断类名是否属于四元组文件中允许出现的类型
	 */
	private static boolean isQTFileClass(String name)
	{
		// Array names begin with one '[' per dimension, so "[[Ljava.lang.String;" gives start 2.
		int start = 0;
		while (start < name.length() && name.charAt(start) == '[')
			start++;
		if (start > 0)
		{
			// A single character after the brackets is a primitive array code such as "[I".
			if (name.length() == start + 1)
				return true;	//基本类型数组
			if (name.charAt(start) != 'L' || !name.endsWith(";"))
				return false;
			// Strips the element type out of its "L...;" wrapper, so "[[Ljava.lang.String;" is
			// then checked as "java.lang.String".
			name = name.substring(start + 1, name.length() - 1);
		}
		if (name.startsWith("edu.valrilia."))
			return true;
		// The package is the text before the last dot and must match exactly. "java.util.Vector"
		// passes, a "java.util.concurrent" class does not, and a name without a dot yields "" and
		// is rejected.
		int dot = name.lastIndexOf('.');
		String pkg = dot < 0 ? "" : name.substring(0, dot);
		return pkg.equals("java.lang") || pkg.equals("java.util");
	}
	

}
