/*
 * Checks the byte encoding of ELF section headers and symbol entries, and GenericClass.toInt
 * parsing.
 */
package edu.valrilia.linker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * ELF表项的字节布局和整数解析
 */
public class LinkerTest
{
	@Test
	public void sectionHeaderAndSymbolBytes()
	{
		ELFSectionHeader header = new ELFSectionHeader();
		header.setSh_name(0x12345678);
		header.setSh_type(ELFSectionHeader.SHT_STRTAB);
		header.setSh_flags(ELFSectionHeader.SHF_MASKPROC);
		header.setSh_entsize(16);
		byte[] bytes = header.toBytes();
		// A section header is 40 bytes, ten little-endian 4-byte fields, so 0x12345678 appears as
		// 78 56 34 12 and sh_entsize, the last field, sits at offset 36.
		assertEquals(40, bytes.length);
		assertArrayEquals(new byte[] {0x78, 0x56, 0x34, 0x12, 3, 0, 0, 0, 0, 0, 0, (byte) 0xf0},
				java.util.Arrays.copyOfRange(bytes, 0, 12));
		assertEquals(16, bytes[36]);

		ELFSymbolTable function = new ELFSymbolTable(5, 0x20, 9);
		// A symbol entry is 16 bytes: name, value and size as little-endian words, then info,
		// other and a two-byte section index.
		assertArrayEquals(new byte[] {5, 0, 0, 0, 0x20, 0, 0, 0, 9, 0, 0, 0, 0x12, 0, 1, 0}, function.toBytes());
		ELFSymbolTable file = new ELFSymbolTable(1, 'f');
		assertArrayEquals(new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, (byte) 0xf1, (byte) 0xff}, file.toBytes());
	}

	@Test
	public void toIntReadsDecimalOctalAndHex()
	{
		// toInt yields 0 for null, empty and unparsable text, reads a leading 0 as octal so 08
		// gives 0, and lets 0xFFFFFFFF wrap to -1.
		assertEquals(0, GenericClass.toInt(null));
		assertEquals(0, GenericClass.toInt(""));
		assertEquals(7, GenericClass.toInt("7"));
		assertEquals(31, GenericClass.toInt("0x1F"));
		assertEquals(-1, GenericClass.toInt("0xFFFFFFFF"));
		assertEquals(8, GenericClass.toInt("010"));
		assertEquals(0, GenericClass.toInt("08"));
		assertEquals(-42, GenericClass.toInt("-42"));
		assertEquals(0, GenericClass.toInt("x1"));
	}
}
