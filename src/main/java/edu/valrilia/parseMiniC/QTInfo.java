/*
 * Holds one quadruple as four strings; LoadASM matches operator against its OPERATORS list and
 * reads result as either a destination or a target quadruple number.
 */
package edu.valrilia.parseMiniC;

import java.io.Serializable;

/**
 * 四元组(operator, arg1, arg2, result)，不用的操作数为"_"
 */
public class QTInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String operator;
	public String arg1;
	public String arg2;
	public String result;	//运算结果，或跳转目标的编号

	public QTInfo(String operator, String arg1, String arg2, String result)
	{
		this.operator = operator;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.result = result;
	}

	/**
	 * This exact format appears in the quadruple table and in generated assembly comment lines,
	 * and the tests compare it literally.
	 */
	public String toString()
	{
		return "(" + operator + ", " + arg1 + ", " + arg2 + ", " + result + ")";
	}
}
