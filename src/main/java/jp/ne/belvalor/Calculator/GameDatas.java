/*
 * Keeps the saved game state (sound mute, score, clear count) in one static instance that Get
 * returns. Load reads save.dat under the manager's file path and passes the bytes to Create, which
 * rebuilds the object through SaveDatas.CreateClass and falls back to a fresh default instance
 * when that call yields null. Save turns the current instance into bytes and writes them only when
 * the result is non-null. Get returns null until Load or Create has run.
 */
package jp.ne.belvalor.Calculator;

import jp.ne.belvalor.library.IApliManager;
import jp.ne.belvalor.library.SaveDatas;

public class GameDatas 	extends SaveDatas {

	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	//セーブデータ
    public boolean m_SoundMute;
    public int m_Score;
    public int m_ClearNum;
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	//ユニークデータ(システム用)
	static private GameDatas m_gData = null;
	

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//ゲームデータ取得
	static public GameDatas Get(){
		return m_gData;
	}


	////////////////////////////////////////////////////////////////////////////////////////////////////
	//ロード
	static public void Load() {
		byte[] Buf = IApliManager.gApliManager.file2data(IApliManager.gApliManager.getFilePath()+"/save.dat");
		Create(Buf);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	//セーブ
	static public void Save() {
		byte[] Buf = ToByte();
		if(Buf != null)IApliManager.gApliManager.data2file(Buf,IApliManager.gApliManager.getFilePath()+"/save.dat");
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//クリエイト
	static public void Create(byte[] aByte) {
		Object obj = CreateClass(aByte);
		m_gData = (obj == null)? new GameDatas() : (GameDatas)obj;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//バイト列変換
	static public byte[] ToByte() {
		return GetBytes(m_gData);
	}

	// 外部からのインスタンス作成を禁止
	private GameDatas() {}

}
