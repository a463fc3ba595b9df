/*
 * Ordered quadruple list; LoadASM reads its size and walks it by index.
 */
package edu.valrilia.parseMiniC;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 四元组表，四元组在表中的下标就是它的编号
 */
public class QTList implements Serializable
{
	private static final long serialVersionUID = 1L;
	public ArrayList<QTInfo> QTList = new ArrayList<QTInfo>();

	/**
	 * 每行一个四元组：(编号) (operator, arg1, arg2, result)
	 */
	public String getQTTableStr()
	{
		String res = "";
		for (int loop = 0; loop < QTList.size(); loop++)
			res += "(" + loop + ") " + QTList.get(loop) + "\n";
		return res;
	}
}
