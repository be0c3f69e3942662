/*
 * Stores packed bit flags in 32-bit int words and reads or writes fields of a given width at any
 * bit offset. Storage is sized by flag count, or copied from another BitArray or from a byte
 * buffer through IApliManager's byte helpers. Every method is synchronized on the instance.
 */
package jp.ne.belvalor.library;

/**
 * ビット配列
 * 
 */
public class BitArray {

	protected int m_bits[];
	
	public BitArray(){}
	
	/**
	 * コンストラクタ
	 * 
	 * @param maxFlagNum : フラグ数
	 */
	public BitArray( int maxFlagNum ){
		Alloc( maxFlagNum );
	}
	
	/**
	 * 確保
	 * 
	 * @param maxFlagNum : フラグ数
	 */
	public synchronized void Alloc( int maxFlagNum ){
		// Rounds the flag count up to whole 32-bit words: 33 flags gives (33+31)>>5 = 2 words, and
		// 0 flags gives 0 words.
		maxFlagNum += (1<<5)-1;
		maxFlagNum >>= 5;
		
		if(( m_bits == null ) || ( m_bits.length != maxFlagNum )){
			int[] newData = new int[maxFlagNum];
			// On a resize the leading words that fit are kept, so flags below the new size survive
			// and any added words start at zero.
			if( m_bits != null ){
				int size = (m_bits.length < maxFlagNum)?(m_bits.length):(maxFlagNum);
				System.arraycopy( m_bits, 0, newData, 0, size );
			}
			m_bits = newData;
		}
	}
	
	/**
	 * すべてクリア
	 */
	public synchronized void Clear(){
		if( m_bits != null ){
			for( int loop = 0; loop < m_bits.length; loop ++ ){
				m_bits[loop] = 0;
			}		
		}
	}
	
	/**
	 * int配列化
	 */
	public synchronized int[] ToIntArray(){
		// Needs m_bits to be allocated; the caller gets a separate array, not the internal one.
		int[] result = new int[m_bits.length];
		System.arraycopy( m_bits, 0, result, 0, result.length );
		return result;
	}

	/**
	 * byte配列化
	 */
	public synchronized byte[] ToByteArray(){
		// Four bytes per word; the byte order is whatever IApliManager.setByte2Int writes.
		byte[] result = new byte[m_bits.length<<2];
		for( int loop = 0; loop < m_bits.length;loop ++ ){
			IApliManager.setByte2Int( result, loop<<2, m_bits[loop] );
		}
		return result;
	}

	/**
	 * セット
	 */
	public synchronized void Set( BitArray data ){
		if( data != null ){
			if(( m_bits == null ) || ( m_bits.length != data.m_bits.length )){
					m_bits = new int[data.m_bits.length];
			}
			for( int loop = 0; loop < data.m_bits.length; loop ++ ){
				m_bits[loop] = data.m_bits[loop];
			}
		}
	}
	
	/**
	 * セット
	 */
	public synchronized void Set( byte[] data ){
		if( data != null ){
			if(( m_bits == null ) || (( m_bits.length << 2 ) != data.length )){
				// The word count rounds the byte length up, so 5 bytes gives 2 words.
				m_bits = new int[( data.length + 3 ) >> 2];
			}
			for( int loop = 0; loop < m_bits.length; loop ++ ){
				m_bits[loop] = IApliManager.getByte2Int( data, loop<<2 );
			}
		}
	}

	/**
	 * ビット設定
	 * 
	 * @param num  ： 指定ビット場所
	 * @param bits ： ビット数
	 * @param data ： データ
	 */
	public synchronized void Set( int num, int bits, int data ){
		if( m_bits != null ){
			int index = num >> 5;
			// Splits the bit number into a word index and a bit within the word: bit 37 is word 1,
			// bit 5.
			int pos 	= num & ( ( 1 << 5 ) - 1 );
			
			// Writes the low bits of data one at a time, least significant first; bits that fall
			// past the last word are dropped.
			while(( bits > 0 ) &&
					( index < m_bits.length )){
				if(( data & 1 ) == 0 ){
					m_bits[index] &= ~(1<<pos);
				}
				else {
					m_bits[index] |= (1<<pos);
				}
				data >>= 1;
				
				pos ++;
				bits --;
				
				if( pos >= 32 ){
					pos = 0;
					index++;
				}
			}
		}
	}
	
	/**
	 * ビット取得
	 * 
	 * @param num  ： 指定ビット場所
	 * @param bits ： ビット数
	 */
	public synchronized int Get( int num, int bits ){
		int result = 0;
		if(( m_bits != null ) && ( bits != 0 )){
			int index = num >> 5;
			
			if( index < m_bits.length ){
				int pos	= num & ( ( 1 << 5 ) - 1 );
				// getBits is how many requested bits fit in the first word, and the rest come from
				// the next word. Example: num 30, bits 4 takes bits 30-31 of word 0 as result bits
				// 0-1 and bits 0-1 of word 1 as result bits 2-3.
				int getBits = (( 32 - pos ) < bits )?( 32 - pos ):( bits );
				
				result = m_bits[index];
				
				// A full 32-bit read at bit 0 returns the word unmasked, since in Java (1<<32)-1
				// is 0 and would not give a mask.
				if( getBits != 32 ){
					result = ( result >> pos ) & ( ( 1 << getBits ) - 1 );
					if(( bits -= getBits ) != 0 ){
						index ++;
						// If the field runs past the last word, the whole result becomes 0, not
						// just the missing part.
						if( index >= m_bits.length ){
							result = 0;
						}
						else {
							result |= ( m_bits[index] & ( ( 1 << bits ) - 1 ) ) << getBits;
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * デバッグ用表示
	 */
	public synchronized void Write(){
		int loop;
		
		if( m_bits != null ){
			for( loop = 0 ; loop < m_bits.length ; loop++){
				System.out.print(m_bits[loop] + ",");
			}
			System.out.println();
		}
	}

}
