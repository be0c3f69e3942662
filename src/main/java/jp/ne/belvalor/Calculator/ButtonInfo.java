/*
 * Plain holder that pairs a SprtNo sprite number with a texture path and an x/y position; Define
 * builds its layout tables from these.
 */
package jp.ne.belvalor.Calculator;

////////////////////////////////////////////////////////////////////////////////////////////////////
//ボタン情報クラス
public class ButtonInfo {
	public Define.SprtNo	m_Index;	//プレーンインデックス
	public String	m_TexName;			//プレーンテクスチャ
	public int		m_PosX;				//位置Ｘ
	public int		m_posY;				//位置Ｙ
	
	public ButtonInfo(Define.SprtNo aIndex,String aTexName,int aPosX,int aPosY) {
		m_Index 	= aIndex;
		m_TexName 	= aTexName;
		m_PosX 		= aPosX;
		m_posY 		= aPosY;
	}
}
