/*
 * Reads entries from a KODS container, a byte array holding a fixed header, an index table, an
 * optional alias table and then the entry data. Every public lookup first checks the header ID at
 * offset 0, then decodes the 32-bit word at offset 4: its low 16 bits give the entry count and its
 * high 16 bits hold layout flags. Entry offsets come from the index table scaled by a shift and
 * moved past the tables; sizes are the gap to the next entry's offset. Alias lookups scan a second
 * table that starts right after the index table.
 */
package jp.ne.belvalor.library;

//------------------------------------------------------------------------------
/**
 * KODSファイルにデータを扱うためのクラス.
 */
//------------------------------------------------------------------------------
public class KodsUtil
{
	// KODSファイルヘッダ
	private static final int KODS_HEADERID = 0x73646F4B;

    /*!
      インデックス情報に付与されるサイズ(バイト数)を取得.
    */
    public static final int getKodsIndexByte(int uiHeader)
    {
        // Bits 4 and 5 select the width: 0 gives 4 bytes, 1 gives 2, 2 gives 8, and 3 gives 1.
        switch ((uiHeader>>4) & 3)
        {
        case 0:
            return 4;
        case 1:
            return 2;
        case 2:
            return 8;
        }
        return 1;
    }

    /*!
      エイリアス情報に付与されるサイズ(バイト数)を取得.
    */
    public static final int getKodsAliasByte(int uiHeader)
    {
        // Bit 13 says whether an alias table exists; without it the alias width counts as 0.
        if ((uiHeader&0x2000) == 0)
        {
            return 0;
        }

        switch ((uiHeader>>11) & 3)
        {
        case 0:
            return 4;
        case 1:
            return 2;
        case 2:
            return 8;
        }
        return 1;
    }


    /*!
      データが開始される位置(インデックス情報からのアドレスオフセット)を計算.
    */
    public static final int getKodsDataTopOffset(int uiHeader,int uiMaxNum)
    {
        // The low 4 bits give a power-of-two alignment, for example 2 gives 4.
        int nAlign = 1 << (uiHeader&0x0F);
        int nKodsHeaderSize = 8;
        /*
          Max数分のインデックス + データの配置位置開始 +
          インデックス情報とデータ数
        */
        int nDataTopOffset = nKodsHeaderSize +
            (getKodsIndexByte(uiHeader)+getKodsAliasByte(uiHeader))*uiMaxNum;

        // Rounds up to the alignment: with 2-byte indices, no aliases, 5 entries and alignment 4,
        // 8 + 2*5 = 18, the pad is 2, and the result is 20.
        int nPad = nDataTopOffset & (nAlign -1 );
        if (nPad != 0)
        {
            nDataTopOffset += (nAlign - nPad);
        }

        return nDataTopOffset;
    }

    /*!
      データの個数を取得.
    */
    static public final int getKodsDataMaxNum(byte[] adr) throws Exception
    {
    	// Any buffer that is null or does not start with the KODS ID throws before the header is
    	// decoded.
    	if (adr == null || getByte2Int(adr,0) != KODS_HEADERID)
    	{
    		throw new Exception();
    	}

    	int uiHeader = getByte2Int(adr,4);
        return uiHeader&0x0FFFF;
    }

	static public final int getKodsDataOffset(byte[] adr, int num) throws Exception
	{
		if (adr == null || getByte2Int(adr,0) != KODS_HEADERID)
		{
			throw new Exception();
		}

		int uiHeader = getByte2Int(adr,4);
		int uiMaxNum = uiHeader&0x0FFFF;

		// num must be below the entry count, or the call throws.
		if (uiMaxNum<=num)
		{
			throw new Exception();
		}

		/*
		      Max数チェックを通過したのでインデックス値取得を行う。
		   */
		uiHeader = uiHeader>>16;
		// The same 4 bits serve as the shift here and as the alignment exponent in
		// getKodsDataTopOffset.
		int uiShift = uiHeader&0x0F;

		/*
		      uiShiftはインデックス情報に対する左シフト値がどれくらいかを表す。
		      例えばuiShiftが２のときにインデックス情報が１３を示していた場合
		      データの位置は13 << 2 となるわけです。
		     */
		int uiIndex;

		// Only 2-byte indices are read as 16 bits; every other width is read as 32 bits.
		if (getKodsIndexByte(uiHeader) == 2)
		{
			/*
			        WORD配列からインデックスを取得
			       */
			uiIndex = getByte2Short(adr, 8+num*2);
			if (uiIndex == 0xFFFF)
			{
				throw new Exception();
			}
		}
		else
		{
			/*
			        DWORD配列からインデックスを取得
			       */
			uiIndex = getByte2Int(adr, 8+num*4);
			// Since getByte2Int returns a signed int, this matches the four bytes FF FF FF FF, a
			// value of -1.
			if (uiIndex == 0xFFFFFFFF)
			{
				throw new Exception();
			}
		}

		int dataTopOffset = 0;

		// When bit 14 of the flags is set, the index values are offsets on their own, without the
		// table area added.
		if ((uiHeader & (1<<14)) == 0)
		{
			dataTopOffset = getKodsDataTopOffset(uiHeader,uiMaxNum);
		}

		// For example, shift 2, index 13 and a top offset of 20 give (13 << 2) + 20 = 72.
		return (uiIndex<<uiShift)+dataTopOffset;
	}

	/*!
      データのサイズを取得(インデックス値より計算)
    */
    static public final int getKodsDataSize(byte[] adr,int num) throws Exception
    {
        // Also looks up entry num+1, so for the last entry (num equal to count minus 1)
        // getKodsDataOffset throws.
        return getKodsDataOffset(adr,num+1) - getKodsDataOffset(adr,num);
    }

	/*!
      データのエイリアス値を取得.
    */
    static public final int getKodsDataAlias(byte[] adr,int num) throws Exception
    {
        if (adr == null || getByte2Int(adr,0) != KODS_HEADERID)
        {
            throw new Exception();
        }

        int uiHeader = getByte2Int(adr,4);
        int uiMaxNum = uiHeader&0x0FFFF;

        if (uiMaxNum <= num)
        {
            throw new Exception();
        }

        uiHeader = uiHeader>>16;

        if ((uiHeader & 0x2000) == 0)
        {
            /*
              エイリアス情報がない
            */
            throw new Exception();
        }

        int uiIndex;
        // The alias table starts right after the index table: 8 header bytes plus one index per
        // entry.
        int uiBase =  KodsUtil.getKodsIndexByte(uiHeader)*uiMaxNum + 8;
        int uiAliasByte = KodsUtil.getKodsAliasByte(uiHeader);

        if (uiAliasByte == 2)
        {
            /*
              WORD配列からエイリアス値を取得
            */
            uiIndex = getByte2Short(adr,uiBase+num*2);
        }
        else
        {
            /*
              DWORD配列からエイリアス値を取得
            */
            uiIndex = getByte2Int(adr,uiBase+num*4);
        }

        return uiIndex;
    }

    /*!
      エイリアス値から該当するデータのインデックス値を取得.
    */
    static public final int getKodsIndexFromAlias(byte[] adr,
            int uiAlias,
            int uiAliasMask,
            int uiIndex) throws Exception
    {
        if (adr == null || getByte2Int(adr,0) != KODS_HEADERID)
        {
        	throw new Exception();
        }

        int uiHeader = getByte2Int(adr,4);
        int uiMaxNum = uiHeader&0x0FFFF;
        uiHeader = uiHeader>>16;

        if ((uiHeader & 0x2000) == 0)
        {
            /*
              エイリアス情報がない
            */
             throw new Exception();
        }

        // Both the wanted alias and every table value are masked, so only the masked bits have to
        // match.
        uiAlias &= uiAliasMask;
        int nAliasByte = getKodsAliasByte(uiHeader);
        int nIdxByte = getKodsIndexByte(uiHeader);

        int uiBase = nIdxByte*uiMaxNum + 8;
        // The search starts at entry 0, and uiIndex counts the matches to skip: 0 returns the
        // first match.
        for (int i=0;i<uiMaxNum;i++)
        {
            int uiTmpAlias;
            if (nAliasByte==4)
            {
                /*
                  DWORD配列からエイリアス値を取得
                */
                uiTmpAlias = getByte2Int(adr,uiBase+i*4);
            }
            else
            {
                /*
                  WORD配列からエイリアス値を取得
                */
                uiTmpAlias = getByte2Short(adr,uiBase+i*2);
            }
            uiTmpAlias &= uiAliasMask;
            if (uiTmpAlias == uiAlias)
            {
                // For example, with matches at entries 2 and 7, uiIndex 1 skips entry 2 and
                // returns 7.
                if (uiIndex==0) return i;
                uiIndex--;
            }
        }
        throw new Exception();
    }

    static public final byte[] getKodsData(byte[] adr, int num) throws Exception
    {
        int nOfs = getKodsDataOffset(adr,num);
        int nSize = getKodsDataSize(adr,num);

    	// Copies nSize bytes starting at nOfs into a new array, so the caller gets a copy separate
    	// from adr.
    	byte[] data = new byte[nSize];
    	System.arraycopy(adr, nOfs, data, 0, nSize);
    	return data;
    }

    /**
     * Reads four bytes little-endian, so bytes 01 00 00 00 give 1.
     */
    static private final int getByte2Int(byte[] data,int ofs)
    {
    	int ret = 0;
    	ret |= (0x000000FF & data[ofs+0]);
    	ret |= (0x000000FF & data[ofs+1])<<8;
    	ret |= (0x000000FF & data[ofs+2])<<16;
    	ret |= (0x000000FF & data[ofs+3])<<24;
    	return ret;
    }

	/**
	 * Gives an unsigned value from 0 to 65535, so the 0xFFFF check in getKodsDataOffset can match.
	 */
	static private final int getByte2Short(byte[] data,int ofs)
    {
    	int ret = (0x000000FF & data[ofs+0]);
    	ret |= (0x000000FF & data[ofs+1])<<8;
    	return ret;
    }
}
