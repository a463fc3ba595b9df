/*
 * Models one 32-bit ELF symbol table entry and writes it as 16 little-endian bytes. Each
 * constructor presets the binding, type and section index for one kind of symbol, setSt_value can
 * change the value later, and toBytes reads the fields as they are at that moment.
 */
package edu.valrilia.linker;

public class ELFSymbolTable
{
	private int st_name;//字符串表首地址偏移
	private int st_value;//相关符号的值，与符号类型有关
	private int st_size;//符号大小，对于无类型或大小不确定的符号为0
	/**
	 * The binding sits in the high four bits and the type in the low four, built as (bind << 4) |
	 * type; e.g. a global function gets (1 << 4) | 2 = 0x12.
	 */
	private char st_info;//符号的类型和绑定属性
	private char st_other;//总是0
	private int st_shndx;//该符号依赖于那个节

	/**
	 * return 16 bytes
	 * 
	 * @return
	 */
	public byte[] toBytes()
	{
		// 4 + 4 + 4 + 1 + 1 + 2 = 16; st_shndx contributes only its two low bytes, so 0xfff1 is
		// written as F1 FF and any higher bits are dropped.
		byte[] res = new byte[16];
		int i = 0;
		int tmp[];
		tmp = GenericClass.intToLittleEndianInt(st_name);
		res[i++] = (byte) (tmp[0] & 0xff);
		res[i++] = (byte) (tmp[1] & 0xff);
		res[i++] = (byte) (tmp[2] & 0xff);
		res[i++] = (byte) (tmp[3] & 0xff);
		tmp = GenericClass.intToLittleEndianInt(st_value);
		res[i++] = (byte) (tmp[0] & 0xff);
		res[i++] = (byte) (tmp[1] & 0xff);
		res[i++] = (byte) (tmp[2] & 0xff);
		res[i++] = (byte) (tmp[3] & 0xff);
		tmp = GenericClass.intToLittleEndianInt(st_size);
		res[i++] = (byte) (tmp[0] & 0xff);
		res[i++] = (byte) (tmp[1] & 0xff);
		res[i++] = (byte) (tmp[2] & 0xff);
		res[i++] = (byte) (tmp[3] & 0xff);
		res[i++] = (byte) (st_info & 0xff);
		res[i++] = (byte) (st_other & 0xff);
		tmp = GenericClass.intToLittleEndianInt(st_shndx);
		res[i++] = (byte) (tmp[0] & 0xff);
		res[i++] = (byte) (tmp[1] & 0xff);
		return res;
	}

	/** .symtab表中的表项 */
	public ELFSymbolTable()
	{
		st_name = 0;
		st_value = 0;
		st_size = 0;
		st_info = 0;
		st_other = 0;
		st_shndx = 0;
	}

	/** .symtab表中的表项 */
	public ELFSymbolTable(int strtabIndex, String Str, int value)
	{
		// This gives a local symbol whose value is an offset inside section index 2.
		st_name = strtabIndex;
		st_value = value;
		st_size = 0;
		st_info = 0;// BIND=LOCAL(0) TYPE=NOTYPE(0)
		st_other = 0;
		st_shndx = 2;
	}

	/** .symtab表中的表项 */
	public ELFSymbolTable(int strtabIndex, int rel)
	{
		// Section index 0 marks the symbol as undefined in ELF, so the linker must resolve it from
		// another object.
		st_name = strtabIndex;
		st_value = 0;
		st_size = 0;
		st_info = ((1 << 4) | 0);// BIND=GLOBAL(1) TYPE=NOTYPE(0)
		st_other = 0;
		st_shndx = 0;//void
	}

	/** .symtab表中的表项 */
	public ELFSymbolTable(int strtabIndex, int off, int size)
	{
		st_name = strtabIndex;
		st_value = off;
		st_size = size;
		st_info = ((1 << 4) | 2);//BIND==GLOBAL(&1) TYPE==FUNC(&2)
		st_other = 0;
		st_shndx = 1;//Text Section
	}

	/** .symtab表中的表项 */
	public ELFSymbolTable(int shIndex)
	{
		st_name = 0;
		st_value = 0;
		st_size = 0;
		st_info = ((0 << 4) | 3);//BIND=LOCAL(&0) TYPE=SECTION(&3)
		st_other = 0;
		st_shndx = shIndex;
	}

	/** .symtab表中的表项 */
	public ELFSymbolTable(int fileIndex, char i)
	{
		// 0xfff1 is the ELF absolute section index, so this file symbol belongs to no section.
		st_name = fileIndex;
		st_value = 0;
		st_size = 0;
		st_info = ((0 << 4) | 4);//BIND=LOCAL(&0) TYPE=FILE(&4)
		st_other = 0;
		st_shndx = 0xfff1;//ABS Symbol
	}

	//setter
	public void setSt_value(int st_value)
	{
		this.st_value = st_value;
	}

}
