/*
 * Declared variable names; LoadASM takes a name's position as its slot and the list size as the
 * temporaries' base offset.
 */
package edu.valrilia.parseMiniC;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 变量表，按声明顺序保存main中的变量名，下标即变量的存储单元号
 */
public class VariableTable implements Serializable
{
	private static final long serialVersionUID = 1L;
	public ArrayList<String> table = new ArrayList<String>();
}
