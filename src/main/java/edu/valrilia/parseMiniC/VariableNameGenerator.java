/*
 * Counter increments before naming, so the first temporary is T1.
 */
package edu.valrilia.parseMiniC;

/**
 * 临时变量名生成器，依次生成T1、T2……
 */
public class VariableNameGenerator
{
	public int sequenceId = 0;	//已生成的临时变量个数

	public String generate()
	{
		sequenceId++;
		return "T" + sequenceId;
	}
}
