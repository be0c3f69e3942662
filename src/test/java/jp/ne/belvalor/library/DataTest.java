/*
 * Tests the library's data helpers: BitArray fields packed into words and round-tripped through
 * bytes, KodsUtil lookups on a small hand-built archive, including missing entries and a broken
 * header, and TextureInfo rectangles kept under a title prefix and dropped by title.
 */
package jp.ne.belvalor.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DataTest {
	@Test
	public void bitArrayKeepsFieldsAcrossWordsAndBytes() {
		BitArray bits = new BitArray(40);
		// Bits 30..33 span the boundary between the first and second 32-bit word.
		bits.Set(30, 4, 0xB);
		bits.Set(0, 3, 5);
		assertEquals(0xB, bits.Get(30, 4));
		assertEquals(5, bits.Get(0, 3));
		// A read past the 40 bits asked for gives 0.
		assertEquals(0, bits.Get(60, 8));

		BitArray copy = new BitArray();
		copy.Set(bits.ToByteArray());
		assertArrayEquals(bits.ToIntArray(), copy.ToIntArray());

		// five bytes make two words, the last one partly filled
		copy.Set(new byte[] { 1, 0, 0, 0, 7 });
		assertEquals(1, copy.Get(0, 32));
		assertEquals(7, copy.Get(32, 8));
	}

	private static byte[] archive() {
		// "Kods", 4 entries; 2-byte indexes shifted by 2, 2-byte aliases; data aligned to 4
		return new byte[] { 'K', 'o', 'd', 's', 4, 0, 0x12, 0x28,
				0, 0, 1, 0, (byte) 0xFF, (byte) 0xFF, 2, 0,
				10, 0, 20, 0, 10, 0, 30, 0,
				1, 2, 3, 4, 5, 6, 7, 8 };
	}

	@Test
	public void kodsArchivesGiveEntriesAndAliases() throws Exception {
		byte[] kods = archive();
		assertEquals(4, KodsUtil.getKodsDataMaxNum(kods));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, KodsUtil.getKodsData(kods, 0));
		assertEquals(28, KodsUtil.getKodsDataOffset(kods, 1));
		assertEquals(20, KodsUtil.getKodsDataAlias(kods, 1));
		assertEquals(0, KodsUtil.getKodsIndexFromAlias(kods, 0x110A, 0xFF, 0));
		assertEquals(2, KodsUtil.getKodsIndexFromAlias(kods, 10, 0xFF, 1));
		// Entry 4 is one past the count of 4, and entry 2 must throw as well.
		for (int missing : new int[] { 2, 4 }) {
			try {
				KodsUtil.getKodsDataOffset(kods, missing);
				fail("entry " + missing);
			} catch (Exception expected) {
			}
		}
		// Changing the first header byte must make even the count lookup throw.
		kods[0] = 'k';
		try {
			KodsUtil.getKodsDataMaxNum(kods);
			fail("bad header");
		} catch (Exception expected) {
		}
	}

	@Test
	public void textureInfoNamesRectanglesByTitle() {
		byte[] atlas = { 'a', 0, 0x34, 0x12, 2, 0, 3, 0, 4, 0, 'b', 0, 1, 0, 1, 0, 1, 0, 1, 0, 0 };
		TextureInfo info = new TextureInfo();
		// The same bytes are added under two titles; each rectangle's name becomes title plus
		// name.
		info.AddBinData(atlas, "one/");
		info.AddBinData(atlas, "two/");
		TextureInfo.TexInfo rect = info.GetRect("one/a");
		assertEquals(0x1234, rect.x);
		assertEquals(4, rect.h);
		// Deleting one title removes only its rectangles; the other title's stay.
		info.DeleteBinData("one/");
		assertNull(info.GetRect("one/b"));
		assertEquals(1, info.GetRect("two/b").w);
	}
}
