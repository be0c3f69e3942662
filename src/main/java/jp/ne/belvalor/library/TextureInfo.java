/*
 * Loads texture rectangles from a packed byte table into a map keyed by an optional title prefix
 * followed by the entry name. Each entry is a NUL-terminated name followed by x, y, w and h as
 * little-endian 16-bit values, and the table ends where an entry begins with a NUL byte. GetRect
 * looks rectangles up by their full key, and DeleteBinData removes them by prefix.
 */
package jp.ne.belvalor.library;

import java.util.HashMap;
import java.util.Iterator;

public class TextureInfo
{
	public class TexInfo
	{
		public int	x;
		public int	y;
		public int	w;
		public int	h;
	}
	
	private HashMap<String,TexInfo>	m_Info;
	
	public TextureInfo()
	{
		m_Info	= new HashMap<String,TexInfo>();
	}
	
	public void Clear()
	{
		m_Info.clear();
	}
	
	public void AddBinData(byte[] data, String title)
	{
		String	sTitle;
		
		int		index, n, i;
		
		if (title != null)
		{
			sTitle	= title;
		}
		else
		{
			sTitle	= "";
		}
		
		index	= 0;
		
		// A zero byte where a name should begin marks the end of the table.
		while (data[index] != '\0')
		{
			n	= index;
			
			while (data[index] != '\0')
			{
				index++;
			}
			
			String filename	= "";
			
			for (i=n; i<index; i++)
			{
				filename	+= (char)data[i];
			}
			
			index++;
			
			TexInfo	rect = new TexInfo();
			
			// The masks stop sign extension, so bytes 0x34 and 0x12 give 0x1234 (4660) rather than
			// a negative number.
			rect.x	= data[index++] & 0x00ff;
			rect.x	|= (data[index++] << 8) & 0xff00;
			rect.y	= data[index++] & 0x00ff;
			rect.y	|= (data[index++] << 8) & 0xff00;
			
			rect.w	= data[index++] & 0x00ff;
			rect.w	|= (data[index++] << 8) & 0xff00;
			rect.h	= data[index++] & 0x00ff;
			rect.h	|= (data[index++] << 8) & 0xff00;
			
			// A repeated key replaces the earlier rectangle.
			m_Info.put(sTitle+filename, rect);
		}
	}
	
	public void DeleteBinData(String title)
	{
		String str;
		Iterator<String>	i	= m_Info.keySet().iterator();
		
		while(i.hasNext()) {
			str	= i.next();
			// This matches by prefix, so the title "ui" also removes keys that begin with "ui2".
			if (str.startsWith(title)) i.remove();
		}
	}
	
	public TexInfo GetRect(String texName)
	{
		return (m_Info.get(texName));
	}
}
