/*
 * Holds one 32-bit ELF section header as ten int fields, set one by one through setters, and turns
 * it into the 40-byte little-endian record stored in an ELF section header table. toBytes writes
 * the fields in the standard on-disk order, taking each field's four bytes from
 * GenericClass.intToLittleEndianInt, so its output depends only on the current field values. Every
 * field starts at zero, so an untouched header serializes as all zero bytes, which ELF uses for
 * the null entry at index 0.
 */
package edu.valrilia.linker;

public class ELFSectionHeader
{
	public static final int SHT_NULL = 0;
	public static final int SHT_PROGBITS = 1;
	public static final int SHT_SYMTAB = 2;
	public static final int SHT_STRTAB = 3;
	public static final int SHT_RELA = 4;
	public static final int SHT_HASH = 5;
	public static final int SHT_DYNAMIC = 6;
	public static final int SHT_NOTE = 7;
	public static final int SHT_NOBITS = 8;
	public static final int SHT_REL = 9;
	public static final int SHT_SHLIB = 16;
	public static final int SHT_DYNSYM = 17;
	public static final int SHT_LOPROC = 0x70000000;
	public static final int SHT_HIPROC = 0x7fffffff;
	/**
	 * Values of 0x80000000 and above do not fit a signed int, so SHT_LOUSER and SHT_HIUSER are
	 * negative in Java; toBytes still writes their bit patterns, so 0x80000000 comes out as 00 00
	 * 00 80.
	 */
	public static final int SHT_LOUSER = 0x80000000;
	public static final int SHT_HIUSER = 0x8fffffff;
	/* xxx.shf.flag */
	public static final int SHF_WRITE = 1;
	/**
	 * Flags are single bits combined with OR, e.g. SHF_WRITE | SHF_ALLOC = 3 for a writable
	 * section that occupies memory at run time.
	 */
	public static final int SHF_ALLOC = 2;
	public static final int SHF_EXECINSTR = 4;
	public static final int SHF_MASKPROC = 0xf0000000;
	/**
	 * return 40 bytes
	 * 
	 * @return
	 */
	public byte[] toBytes()
	{
		// Ten fields of four bytes each give 40; i advances once per byte and ends at exactly 40,
		// so any added field needs a larger array.
		byte[] res = new byte[40];
		int i = 0;
		int tmp[];
		// tmp holds the value's bytes least significant first, each already 0..255, so copying
		// tmp[0..3] in order gives little-endian; e.g. sh_name 0x1B becomes 1B 00 00 00.
		tmp = GenericClass.intToLittleEndianInt(sh_name);
		res[i++] = (byte) (tmp[0] & 0xff);
		res[i++] = (byte) (tmp[1] & 0xff);
		res[i++] = (byte) (tmp[2] & 0xff);
		res[i++] = (byte) (tmp[3] & 0xff);

		// The blocks must stay in the order name, type, flags, addr, offset, size, link, info,
		// addralign, entsize; swapping two blocks would put those fields at the wrong offsets in
		// the file.
		tmp = GenericClass.intToLittleEndianInt(sh_type);
		res[i++] = (byte) (tmp[0] & 0xff);
		res[i++] = (byte) (tmp[1] & 0xff);
		res[i++] = (byte) (tmp[2] & 0xff);
		res[i++] = (byte) (tmp[3] & 0xff);
		tmp = GenericClass.intToLittleEndianInt(sh_flags);
		res[i++] = (byte) (tmp[0] & 0xff);
		res[i++] = (byte) (tmp[1] & 0xff);
		res[i++] = (byte) (tmp[2] & 0xff);
		res[i++] = (byte) (tmp[3] & 0xff);

		tmp = GenericClass.intToLittleEndianInt(sh_addr);
		res[i++] = (byte) (tmp[0] & 0xff);
		res[i++] = (byte) (tmp[1] & 0xff);
		res[i++] = (byte) (tmp[2] & 0xff);
		res[i++] = (byte) (tmp[3] & 0xff);
		tmp = GenericClass.intToLittleEndianInt(sh_offset);
		res[i++] = (byte) (tmp[0] & 0xff);
		res[i++] = (byte) (tmp[1] & 0xff);
		res[i++] = (byte) (tmp[2] & 0xff);
		res[i++] = (byte) (tmp[3] & 0xff);
		tmp = GenericClass.intToLittleEndianInt(sh_size);
		res[i++] = (byte) (tmp[0] & 0xff);
		res[i++] = (byte) (tmp[1] & 0xff);
		res[i++] = (byte) (tmp[2] & 0xff);
		res[i++] = (byte) (tmp[3] & 0xff);

		tmp = GenericClass.intToLittleEndianInt(sh_link);
		res[i++] = (byte) (tmp[0] & 0xff);
		res[i++] = (byte) (tmp[1] & 0xff);
		res[i++] = (byte) (tmp[2] & 0xff);
		res[i++] = (byte) (tmp[3] & 0xff);
		tmp = GenericClass.intToLittleEndianInt(sh_info);
		res[i++] = (byte) (tmp[0] & 0xff);
		res[i++] = (byte) (tmp[1] & 0xff);
		res[i++] = (byte) (tmp[2] & 0xff);
		res[i++] = (byte) (tmp[3] & 0xff);
		tmp = GenericClass.intToLittleEndianInt(sh_addralign);
		res[i++] = (byte) (tmp[0] & 0xff);
		res[i++] = (byte) (tmp[1] & 0xff);
		res[i++] = (byte) (tmp[2] & 0xff);
		res[i++] = (byte) (tmp[3] & 0xff);
		tmp = GenericClass.intToLittleEndianInt(sh_entsize);
		res[i++] = (byte) (tmp[0] & 0xff);
		res[i++] = (byte) (tmp[1] & 0xff);
		res[i++] = (byte) (tmp[2] & 0xff);
		res[i++] = (byte) (tmp[3] & 0xff);
		return res;
	}

	// member
	private int sh_name = 0;//该节的首地址相对于该节的字符串表首地址的偏移
	private int sh_type = 0;//节的类型
	private int sh_flags = 0;//其它的属性标记如SHF_WRITE等
	private int sh_addr = 0;//节映像到进程地址空间中的虚拟地址
	private int sh_offset = 0;// 节在文件中的位置
	private int sh_size = 0;// 节的大小(in file)
	private int sh_link = 0;// 该节需要与其它节一起工作的情况下连接到其它节的节头索引
	private int sh_info = 0;// 节的附加信息
	private int sh_addralign = 0;// 2^n对齐
	private int sh_entsize = 0;// 如果节中是定长项，该值表示项的长度，否则为0

	// getter
	public int getSh_addr()
	{
		return sh_addr;
	}

	public int getSh_addralign()
	{
		return sh_addralign;
	}

	public int getSh_entsize()
	{
		return sh_entsize;
	}

	public int getSh_flags()
	{
		return sh_flags;
	}

	public int getSh_info()
	{
		return sh_info;
	}

	public int getSh_link()
	{
		return sh_link;
	}

	public int getSh_name()
	{
		return sh_name;
	}

	public int getSh_offset()
	{
		return sh_offset;
	}

	public int getSh_size()
	{
		return sh_size;
	}

	public int getSh_type()
	{
		return sh_type;
	}

	// setter
	public void setSh_addr(int sh_addr)
	{
		this.sh_addr = sh_addr;
	}

	public void setSh_flags(int sh_flags)
	{
		this.sh_flags = sh_flags;
	}

	/**
	 * is align 2^n
	 * 
	 * @param sh_addralign
	 */
	public void setSh_addralign(int sh_addralign)
	{
		// The value is stored as given; GenericClass.getMultiple rounds correctly only when the
		// alignment is a power of two.
		this.sh_addralign = sh_addralign;
	}

	/**
	 * if not void then sh_entsize isn't 0
	 * 
	 * @param sh_entsize
	 */
	public void setSh_entsize(int sh_entsize)
	{
		this.sh_entsize = sh_entsize;
	}

	public void setSh_info(int sh_info)
	{
		this.sh_info = sh_info;
	}

	public void setSh_link(int sh_link)
	{
		this.sh_link = sh_link;
	}

	public void setSh_name(int sh_name)
	{
		this.sh_name = sh_name;
	}

	public void setSh_offset(int sh_offset)
	{
		this.sh_offset = sh_offset;
	}

	public void setSh_size(int sh_size)
	{
		this.sh_size = sh_size;
	}

	public void setSh_type(int sh_type)
	{
		this.sh_type = sh_type;
	}
}
