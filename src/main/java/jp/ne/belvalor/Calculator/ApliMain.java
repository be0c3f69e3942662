/*
 * Runs a number-puzzle game as a state machine: the player is shown a target value from 0 to 999
 * and drags digit and operator pieces into slots to build an expression that equals it. Run
 * switches on the low byte of m_Step and moves from loading (0), to building and handling the
 * title screen (10 to 14), to building and playing a game screen (20 to 29), and back to the
 * title. Screens share the m_Sprites table, indexed by Define.SprtNo and emptied by ClearSprite
 * before each rebuild. CreateQuestion, Calculate and the Set* display helpers share the piece
 * arrays m_PartsNum, m_PartsType and m_EnableNum. Score, clear count and mute state persist
 * through GameDatas.
 */
package jp.ne.belvalor.Calculator;

import android.graphics.Bitmap;
import android.view.Gravity;

import jp.ne.belvalor.library.Admob;
import jp.ne.belvalor.library.FaderSprite;
import jp.ne.belvalor.library.GAnalytics;
import jp.ne.belvalor.library.IApliManager;
import jp.ne.belvalor.library.KodsUtil;
import jp.ne.belvalor.library.MediaSoundElement;
import jp.ne.belvalor.library.Sprite;
import jp.ne.belvalor.library.TaskElement;
import jp.ne.belvalor.library.TextureInfo;

/**------------------------------------------------------------------------------------
 * ApliMain クラス
 * アプリケーションのメイン
 *------------------------------------------------------------------------------------*/
public class ApliMain extends TaskElement
{
	/**
	 * Index table for the packed texture data; ImageLoad looks up offsets and sizes in it.
	 */
	private byte[]		m_TextureData;
	/**
	 * Index table for the packed sound data; BgmSet looks up offsets and sizes in it.
	 */
	private byte[]		m_SoundData;
	public TextureInfo	m_TexInfo;
	private Sprite		m_Sprites[];
	/**
	 * The low byte is the current state that Run switches on. While SetGlobalTime waits, the state
	 * to return to sits in the higher bytes.
	 */
	private int			m_Step;
	/**
	 * Screen fader; states wait on IsFade() before accepting input or changing screen.
	 */
	private FaderSprite	m_Fader;
	private Admob		m_Ad;
	/**
	 * Set from the title button: 2, 3 or 4. The expression uses m_Level digits and m_Level-1
	 * operators.
	 */
	private int			m_Level;
	private int[]		m_PartsNum;				// ユーザーの答えの数字
	private int[]		m_PartsType;			// ユーザーの答えの符号
	private int[]		m_AnswerNum;			// 問題の数字
	private int[]		m_AnswerType;			// 問題の符号
	/**
	 * Rows 0 to 8 hold digits 1 to 9 and rows 9 to 12 hold operator types 1 to 4, matching
	 * ButtonUp_1 onward in SprtNo order.
	 */
	private int[][]		m_EnableNum;			// 現在使用できる駒(0:問題、1:現在の手持ち)
	/**
	 * Each entry is either 4 or 0 and is indexed by operator type minus 1. A long press toggles
	 * it, and CreateQuestion copies it into operator rows 9 to 12.
	 */
	private int[]		m_DefaultEnable;		// 各駒の使えるときの最初の枚数
	public int			m_Result;				// 現在の問題の答え
	/**
	 * Countdown for SetGlobalTime, in the same sixtieth-second units as the sync count.
	 */
	private int			m_Timer;
	/**
	 * Accumulates sync counts. SetTimeNumber treats it as sixtieths of a second.
	 */
	private int			m_ThinkingTime;			// 思考時間
	/**
	 * A value of 0 means no drag is in progress; otherwise it is the SprtNo index of the upper
	 * button being dragged.
	 */
	private int			m_DragSprt;				// ドラッグしているパーツインデックス
	private int			m_DragDataIndex;		// ドラッグしているパーツの定義テーブルのインデックス
	/**
	 * Sync counts accumulated while the finger is held during a drag; 60 or more counts as a long
	 * press.
	 */
	private int			m_DragingTimer;			// ドラッグ時間カウンタ

	/**
	 * Hands every live sprite back to the manager and nulls its slot, so that rebuilding a screen
	 * does not leave old sprites drawn. It needs m_Sprites, which is allocated in state 0.
	 */
	private void ClearSprite()
	{
		for (int ii=0; ii < m_Sprites.length; ii++)
		{
			if (m_Sprites[ii] != null)
			{
				m_Manager.release(m_Sprites[ii]);
				m_Sprites[ii] = null;
			}
		}
	}

	/**------------------------------------------------------------------------------------
	 * タスクレベル取得
	 *------------------------------------------------------------------------------------*/
	public int GetTaskLevel() { return (0); }

	/**------------------------------------------------------------------------------------
	 * 初期処理
	 *------------------------------------------------------------------------------------*/
	public void TaskStart()
	{
		// Runs before the first Run call and resets the state machine to the loading state.
		SetTaskName("GameMainTask");
		GAnalytics.setScreenName("CalculateStart", "UA-00000000-0", m_Manager.m_application);
		m_Step = 0;
	}

	/**------------------------------------------------------------------------------------
	 * 指定時間待ってから現在のステップに戻る
	 * @param	fTime		時間(秒)
	 *------------------------------------------------------------------------------------*/
	private void SetGlobalTime(float fTime)
	{
		// Converts seconds to sixtieths; for example, 1.0 gives 60, which case 255 counts down
		// using sync counts.
		m_Timer = (int)(fTime * 60.0f);
		// Saves the current state in the upper bits and sets the low byte to 255. For example,
		// state 14 becomes 14*256+255 = 3839, and Run then dispatches to case 255 until the
		// countdown ends.
		m_Step <<= 8;
		m_Step |= 0xFF;
	}

	/**------------------------------------------------------------------------------------
	 * Runメソッド
	 *------------------------------------------------------------------------------------*/
	public void Run()
	{
		// Only the low byte selects the case, so a state saved by SetGlobalTime is ignored until
		// case 255 shifts it back.
		switch(m_Step & 0xFF)
		{
			case 0:
				{
					// State 0 runs once and creates everything the later states rely on: index
					// tables, texture atlas, saved data, the sprite table, the ad view and the
					// fader.
					m_Manager.setFrameRate(20);
					m_Manager.setLimitSyncCount(6);
					
					m_TextureData = m_Manager.getRawResourceData("tidx");
					
					m_SoundData = m_Manager.getAssetResourceData("sound_idx.bin", 0, 0);

					// テクスチャインフォクリエート
					m_TexInfo = new TextureInfo();
					// The "title/" and "game/" prefixes registered here are the prefixes that
					// every later GetRect name must carry.
					m_TexInfo.AddBinData(m_Manager.getRawResourceData("title"), "title/");
					m_TexInfo.AddBinData(m_Manager.getRawResourceData("game"), "game/");
					
					// ゲームデータをロード
					GameDatas.Load();

					// サウンドマスターボリューム設定
					MediaSoundElement.SetMasterVolume(GameDatas.Get().m_SoundMute ? 0 : 100);
					
					m_Sprites = new Sprite[Define.SprtNo.SprtMax.ToInt()];
					m_Ad = new Admob(m_Manager);
					m_Ad.InitAdMobView("ca-app-pub-0000000000000000/0000000000", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
					
					m_Fader = new FaderSprite(m_Manager);
					
					m_Step = 10;
				}
				break;

			case 10:
				{
					// Loads image slots 1 and 2. The title sprites below use texture pages with
					// the same numbers.
					ImageLoad(1, 1);
					ImageLoad(2, 2);
				
					// Slot 0 holds the title music and slot 1 holds the tap sound used by the
					// buttons.
					BgmSet(0, 1, -1, 100);
					BgmSet(1, 10, 0, 100);
					
					// Clears whatever the previous screen left in m_Sprites; this state is
					// re-entered from state 29 after a game.
					ClearSprite();

					// ----- バック
					TextureInfo.TexInfo rect = m_TexInfo.GetRect("title/title");
					Sprite sprt = new Sprite();
					sprt.SetDispFlag(0);
					sprt.SetPriority(0);
					sprt.SetPosition(0, -568);
					// Shrinks the atlas rectangle by one pixel on each side; for example, a
					// 100-wide entry is drawn 98 wide starting at x+1.
					sprt.SetWH(rect.w-2, rect.h-2);
					sprt.SetTexturePosition(rect.x+1, rect.y+1);
					// Anchors the background at its horizontal centre and top edge, so position
					// (0,-568) centres it at the top of a coordinate space whose y runs to 568.
					sprt.SetMiddlePosition((rect.w-2) >> 1, 0);
					sprt.SetTexturePage(1);
					m_Manager.add(sprt);
					m_Sprites[Define.SprtNo.Back.ToInt()] = sprt;

					// ----- 広告ライン
					rect = m_TexInfo.GetRect("game/adspace");
					sprt = new Sprite();
					sprt.SetDispFlag(0);
					sprt.SetPriority(1);
					// Places the ad strip with its bottom edge at y=568.
					sprt.SetPosition(-320, 568-rect.h);
					sprt.SetWH(rect.w, rect.h);
					sprt.SetTexturePosition(rect.x, rect.y);
					sprt.SetTexturePage(2);
					m_Manager.add(sprt);
					m_Sprites[Define.SprtNo.AdSpace.ToInt()] = sprt;

					// ----- レベルボタン 1, 2, 3
					for (int ii=0; ii < 3; ii++)
					{
						rect = m_TexInfo.GetRect("game/Btn_Level"+(ii+1));
						sprt = new Sprite();
						sprt.SetDispFlag(0);
						sprt.SetPriority(1);
						// The three level buttons are stacked 120 units apart at y = 40, 160 and
						// 280.
						sprt.SetPosition(50, 40+120*ii);
						sprt.SetWH(rect.w, rect.h);
						sprt.SetTexturePosition(rect.x, rect.y);
						sprt.SetTexturePage(2);
						m_Manager.add(sprt);
						m_Sprites[Define.SprtNo.Title_Level1.ToInt()+ii] = sprt;
					}

					// ----- スコア
					// 「Score」
					rect = m_TexInfo.GetRect("title/Score");
					sprt = new Sprite();
					sprt.SetDispFlag(0);
					sprt.SetPriority(5);
					sprt.SetPosition(-44, -560);
					sprt.SetWH(rect.w-2, rect.h-2);
					sprt.SetTexturePosition(rect.x+1, rect.y+1);
					sprt.SetTexturePage(1);
					m_Manager.add(sprt);
					m_Sprites[Define.SprtNo.Title_ScoreTitle.ToInt()] = sprt;

					// 8桁の数字
					int score = GameDatas.Get().m_Score;
					// The place value of the leftmost of eight digits. Each pass divides it by 10.
					// For example, a score of 1234 shows as 00001234, since leading zeros are
					// drawn here.
					int col = 10000000;
					for (int ii=0; ii < 8; ii++)
					{
						int number = (score / col) % 10;

						sprt = new Sprite();
						sprt.SetPriority(5);
						sprt.SetPosition(80+ii*26, -554);
				    	
				    	rect = m_TexInfo.GetRect("game/font_"+number);
				    	sprt.SetDispFlag(0);
				    	sprt.SetTexturePosition(rect.x+1, rect.y+1);
				    	sprt.SetWH(rect.w-2, rect.h-2);
						sprt.SetScale(0.3f, 0.3f);
				    	sprt.SetTexturePage(2);
				    	m_Manager.add(sprt);
						m_Sprites[Define.SprtNo.Title_Score1.ToInt()+ii] = sprt;
						
						col /= 10;
					}
					
					// 問い合わせボタン
					rect = m_TexInfo.GetRect("game/Btn_Contact");
					sprt = new Sprite();
					sprt.SetDispFlag(0);
					sprt.SetPriority(1);
					sprt.SetPosition(-290, 280);
					sprt.SetWH(rect.w, rect.h);
					sprt.SetTexturePosition(rect.x, rect.y);
					sprt.SetTexturePage(2);
					m_Manager.add(sprt);
					m_Sprites[Define.SprtNo.Title_Contact.ToInt()] = sprt;

					// サウンドON/OFF
					rect = m_TexInfo.GetRect(GameDatas.Get().m_SoundMute ? "game/Sound_Off" : "game/Sound_On");
					sprt = new Sprite();
					sprt.SetDispFlag(0);
					sprt.SetPriority(1);
					sprt.SetPosition(200, -100);
					sprt.SetWH(rect.w, rect.h);
					sprt.SetTexturePosition(rect.x, rect.y);
					sprt.SetTexturePage(2);
					m_Manager.add(sprt);
					m_Sprites[Define.SprtNo.Title_Sound.ToInt()] = sprt;
					
					m_Step++;
				}
				break;

			case 11:
				// Waits for image slot 1 to finish loading before starting music and fading in, so
				// the screen is not revealed half-drawn.
				if (IsReadyImage(1) != false)
				{
					BgmPlay(0);
					m_Fader.FadeIn(1.0f);
					m_Ad.Disp(true);
					m_Step++;
				}
				break;

			case 12:
				// Input is ignored while a fade is running, which stops a second tap during a
				// fade-out from choosing again.
				if (m_Fader.IsFade() == false)
				{
					if (m_Manager.getRender().isTouchDown(0) != false)
					{
						// Scans the contiguous SprtNo range from Title_Contact to Title_Sound,
						// which holds the contact button, the level buttons and the sound button
						// that the branches below test for.
						for (int ii=Define.SprtNo.Title_Contact.ToInt(); ii <= Define.SprtNo.Title_Sound.ToInt(); ii++)
						{
							Sprite sprt = m_Sprites[ii];
							if (collisionCheck(sprt, 1.0f, 1.0f) != false)
							{
								TextureInfo.TexInfo rect;

								// サウンドボタンで音量を0,100にトグル
								if (ii == Define.SprtNo.Title_Sound.ToInt())
								{
									// Toggles between 0 and 100: 100-100 gives 0 and 100-0 gives
									// 100. The result is stored as the mute flag and saved at
									// once.
									int vol = 100 - MediaSoundElement.GetMasterVolume();
									MediaSoundElement.SetMasterVolume(vol);
									GameDatas.Get().m_SoundMute = (vol == 0);
									GameDatas.Save();
									rect = m_TexInfo.GetRect(GameDatas.Get().m_SoundMute ? "game/Sound_Off" : "game/Sound_On");
									m_Sprites[Define.SprtNo.Title_Sound.ToInt()].SetTexturePosition(rect.x, rect.y);
								}

								// 連絡ボタン
								else if (ii == Define.SprtNo.Title_Contact.ToInt())
								{
									rect = m_TexInfo.GetRect("game/Btn_Contact_tap");
									sprt.SetTexturePosition(rect.x, rect.y);
									BgmPlay(1);
									// Sets the return state to 14 before SetGlobalTime saves it,
									// so the tapped texture shows for one second before state 14
									// opens the browser.
									m_Step = 14;
									SetGlobalTime(1.0f);
								}
								
								// 問題開始
								else
								{
									// Derives the button number from its offset to Title_Level1,
									// giving "game/Btn_Level1_tap" to "game/Btn_Level3_tap".
									rect = m_TexInfo.GetRect("game/Btn_Level"+(ii-Define.SprtNo.Title_Level1.ToInt()+1)+"_tap");
									sprt.SetTexturePosition(rect.x, rect.y);

									// セレクトレベル設定
									if (ii == Define.SprtNo.Title_Level1.ToInt())
									{
										// Level 1 uses 2 digits, level 2 uses 3 and level 3 uses
										// 4, which is the m_Level value that every piece loop in
										// the game uses.
										m_Level = 2;
									}
									else if (ii == Define.SprtNo.Title_Level2.ToInt())
									{
										m_Level = 3;
									}
									else
									{
										m_Level = 4;
									}

									BgmPlay(1);
									BgmStop(0, 50);
									
									m_Fader.FadeOut(1.0f);
							    		
									m_Step++;
								}
							}
						}
					}
				}
				break;

			case 13:
				if (m_Fader.IsFade() == false)
				{
					// Moves to building the game screen only once the fade-out has finished.
					m_Step = 20;
				}
				break;

			case 14:
				{
					// WEBへ飛ばす
					m_Manager.launcherBrowser(Define.m_Pickle_Url, 0);

					TextureInfo.TexInfo rect = m_TexInfo.GetRect("game/Btn_Contact");
					Sprite sprt = m_Sprites[Define.SprtNo.Title_Contact.ToInt()];
					sprt.SetTexturePosition(rect.x, rect.y);
					m_Step = 12;
				}
				break;
			
			case 20:
				{
					ImageLoad(1, 1);
					ImageLoad(2, 2);
				
					ClearSprite();
					
					// BGM設定
					int bgm = 2+m_Manager.getRandomInt(2);
					BgmSet(0, bgm, -1, 100);
					BgmSet(1, 10, 0, 100);
					BgmSet(2, 11, 0, 100);
					BgmSet(3, 12, 0, 100);
					BgmSet(4, 13, 0, 100);
					
					// ゲームデータを生成
					m_PartsNum = new int[4];
					m_PartsType = new int[3];
					m_AnswerNum = new int[4];
					m_AnswerType = new int[3];
					m_EnableNum = new int[13][2];
					m_DefaultEnable = new int[4];
					for (int ii=0; ii < 4; ii++)
					{
						// Every operator starts enabled with 4 pieces each time a game screen is
						// built, so earlier long-press toggles do not carry over.
						m_DefaultEnable[ii] = 4;
					}

					// ----- バック
					TextureInfo.TexInfo rect = m_TexInfo.GetRect("title/title");
					Sprite sprt = new Sprite();
					sprt.SetDispFlag(0);
					sprt.SetPriority(0);
					sprt.SetPosition(0, -568);
					sprt.SetWH(rect.w-2, rect.h-2);
					sprt.SetTexturePosition(rect.x+1, rect.y+1);
					sprt.SetMiddlePosition((rect.w-2) >> 1, 0);
					sprt.SetTexturePage(0);
					sprt.SetColor(0xFF4EA686);
					m_Manager.add(sprt);
					m_Sprites[Define.SprtNo.Back.ToInt()] = sprt;

					// ----- 広告ライン
					rect = m_TexInfo.GetRect("game/adspace");
					sprt = new Sprite();
					sprt.SetDispFlag(0);
					sprt.SetPriority(1);
					sprt.SetPosition(-320, 568-rect.h);
					sprt.SetWH(rect.w, rect.h);
					sprt.SetTexturePosition(rect.x, rect.y);
					sprt.SetTexturePage(2);
					m_Manager.add(sprt);
					m_Sprites[Define.SprtNo.AdSpace.ToInt()] = sprt;

					// ----- CLEAR Star
					rect = m_TexInfo.GetRect("game/star");
					sprt = new Sprite();
					sprt.SetDispFlag(0);
					sprt.SetPriority(30);
					sprt.SetPosition(-236, -520);
					sprt.SetWH(rect.w, rect.h);
					sprt.SetMiddlePosition(rect.w >> 1, rect.h >> 1);
					sprt.SetTexturePosition(rect.x, rect.y);
					sprt.SetTexturePage(2);
					m_Manager.add(sprt);
					m_Sprites[Define.SprtNo.Game_Star.ToInt()] = sprt;

					// ----- CLEAR数字
					for (int ii=0; ii < 4; ii++)
					{
						rect = m_TexInfo.GetRect("game/font_0");
						sprt = new Sprite();
						sprt.SetDispFlag(0);
						sprt.SetPriority(30);
						sprt.SetPosition(-180+ii*46, -520);
						sprt.SetWH(rect.w, rect.h);
						sprt.SetMiddlePosition(rect.w >> 1, rect.h >> 1);
						sprt.SetTexturePosition(rect.x, rect.y);
						sprt.SetTexturePage(2);
						sprt.SetScale(0.5f, 0.5f);
						m_Manager.add(sprt);
						m_Sprites[Define.SprtNo.Game_Clear1000.ToInt()+ii] = sprt;
					}
					// Needs the four clear-digit sprites created just above, because it
					// repositions and shows them.
					SetClearNumber();

					// ----- CLEARベース
					sprt = new Sprite();
					sprt.SetDispFlag(0);
					sprt.SetPriority(20);
					sprt.SetPosition(-150, -520);
					sprt.SetWH(260, 70);
					sprt.SetMiddlePosition(130, 35);
					sprt.SetTexturePage(0);
					sprt.SetColor(0xFFFFFF);
					m_Manager.add(sprt);
					m_Sprites[Define.SprtNo.Game_ClearBase.ToInt()] = sprt;

					// ----- リターン
					rect = m_TexInfo.GetRect("game/return");
					sprt = new Sprite();
					sprt.SetDispFlag(0);
					sprt.SetPriority(30);
					sprt.SetPosition(110, -490);
					sprt.SetWH(rect.w, rect.h);
					sprt.SetMiddlePosition(rect.w >> 1, rect.h >> 1);
					sprt.SetTexturePosition(rect.x, rect.y);
					sprt.SetTexturePage(2);
					m_Manager.add(sprt);
					m_Sprites[Define.SprtNo.Game_Return.ToInt()] = sprt;

					// ----- 諦める
					rect = m_TexInfo.GetRect("game/giveup");
					sprt = new Sprite();
					sprt.SetDispFlag(0);
					sprt.SetPriority(30);
					sprt.SetPosition(240, -490);
					sprt.SetWH(rect.w, rect.h);
					sprt.SetMiddlePosition(rect.w >> 1, rect.h >> 1);
					sprt.SetTexturePosition(rect.x, rect.y);
					sprt.SetTexturePage(2);
					m_Manager.add(sprt);
					m_Sprites[Define.SprtNo.Game_Giveup.ToInt()] = sprt;
										
					// ----- ボタン駒を生成
					int num = Define.m_BtnInfo.length;
					for (int ii=0; ii < num; ii++)
					{
						rect = m_TexInfo.GetRect(Define.m_BtnInfo[ii].m_TexName);
						sprt = new Sprite();
				    	sprt.SetDispFlag(0);
				    	sprt.SetPriority(11-(ii&1));
				    	sprt.SetPosition(Define.m_BtnInfo[ii].m_PosX, Define.m_BtnInfo[ii].m_posY);
				    	sprt.SetWH(rect.w-2, rect.h-2);
				    	sprt.SetTexturePosition(rect.x+1, rect.y+1);
				    	sprt.SetMiddlePosition((rect.w-2) >> 1, (rect.h-2) >> 1);
				    	sprt.SetTexturePage(2);
				    	m_Manager.add(sprt);
						m_Sprites[Define.m_BtnInfo[ii].m_Index.ToInt()] = sprt;
					}

					// ----- 結果表示駒を生成
					num = Define.m_ResultInfo.length;
					for (int ii=0; ii < num; ii++)
					{
						rect = m_TexInfo.GetRect(Define.m_ResultInfo[ii].m_TexName);
						sprt = new Sprite();
						sprt.SetDispFlag(0);
				    	sprt.SetPriority(11-(ii&1));
				    	sprt.SetPosition(Define.m_ResultInfo[ii].m_PosX, Define.m_ResultInfo[ii].m_posY);
				    	sprt.SetWH(rect.w-2, rect.h-2);
				    	sprt.SetTexturePosition(rect.x+1, rect.y+1);
				    	sprt.SetMiddlePosition((rect.w-2) >> 1, (rect.h-2) >> 1);
				    	sprt.SetScale(0.7f, 1.0f);
				    	sprt.SetTexturePage(2);
				    	m_Manager.add(sprt);
						m_Sprites[Define.m_ResultInfo[ii].m_Index.ToInt()] = sprt;
					}
					
					// ----- 答え駒を生成
					int dispnum = (((m_Level<<1)-1)<<1);
					num = Define.m_AnswerInfo.length;
					for (int ii=0; ii < num; ii++)
					{
						rect = m_TexInfo.GetRect(Define.m_AnswerInfo[ii].m_TexName);
						sprt = new Sprite();
						sprt.SetDispFlag((ii < dispnum) ? 1-(ii&1) : 1);
				    	sprt.SetPriority(11-(ii&1));
				    	sprt.SetPosition(Define.m_AnswerInfo[ii].m_PosX, Define.m_AnswerInfo[ii].m_posY);
				    	sprt.SetWH(rect.w-2, rect.h-2);
				    	sprt.SetTexturePosition(rect.x+1, rect.y+1);
				    	sprt.SetMiddlePosition((rect.w-2) >> 1, (rect.h-2) >> 1);
				    	sprt.SetScale(0.56f, 0.56f);
				    	sprt.SetTexturePage(2);
				    	m_Manager.add(sprt);
						m_Sprites[Define.m_AnswerInfo[ii].m_Index.ToInt()] = sprt;
					}
					
					// ----- ドラッグ用の駒スプライトを生成
					rect = m_TexInfo.GetRect("game/font_0");
					sprt = new Sprite();
			    	// The drag piece starts hidden and is shown only while a digit or operator is
			    	// being dragged.
			    	sprt.SetDispFlag(1);
			    	sprt.SetPriority(40);
			    	sprt.SetWH(rect.w-2, rect.h-2);
			    	sprt.SetTexturePosition(rect.x+1, rect.y+1);
			    	sprt.SetMiddlePosition((rect.w-2) >> 1, (rect.h-2) >> 1);
			    	sprt.SetTexturePage(2);
			    	m_Manager.add(sprt);
					m_Sprites[Define.SprtNo.ForDrag.ToInt()] = sprt;

					// ----- GOODマーク作成
					rect = m_TexInfo.GetRect("game/good");
					sprt = new Sprite();
			    	sprt.SetDispFlag(1);
			    	sprt.SetPriority(20);
			    	sprt.SetPosition(0, -50);
			    	sprt.SetWH(rect.w-2, rect.h-2);
			    	sprt.SetTexturePosition(rect.x+1, rect.y+1);
			    	sprt.SetMiddlePosition((rect.w-2) >> 1, (rect.h-2) >> 1);
			    	sprt.SetTexturePage(2);
			    	m_Manager.add(sprt);
					m_Sprites[Define.SprtNo.GoodMark.ToInt()] = sprt;

					// ----- タイマー用の数字スプライトを生成
					rect = m_TexInfo.GetRect("game/font_0");
					for (int ii=0; ii < 4; ii++)
					{
						sprt = new Sprite();
				    	sprt.SetDispFlag(0);
				    	sprt.SetPriority(20);
				    	// Adds an extra 30-unit gap after the second digit for the colon; the x
				    	// positions are -180, -134, -58 and -12, with the colon at -98.
				    	sprt.SetPosition(-180+ii*46+(ii>>1)*30, -442);
				    	sprt.SetWH(rect.w-2, rect.h-2);
				    	sprt.SetTexturePosition(rect.x+1, rect.y+1);
				    	sprt.SetMiddlePosition((rect.w-2) >> 1, (rect.h-2) >> 1);
				    	sprt.SetScale(0.5f, 0.5f);
				    	sprt.SetTexturePage(2);
				    	m_Manager.add(sprt);
						m_Sprites[Define.SprtNo.Timer_N1.ToInt()+ii] = sprt;
					}

					// ----- タイマー用のコロンスプライトを生成
					rect = m_TexInfo.GetRect("game/font_co");
					sprt = new Sprite();
			    	sprt.SetDispFlag(0);
			    	sprt.SetPriority(20);
			    	sprt.SetPosition(-98, -442);
			    	sprt.SetWH(rect.w-2, rect.h-2);
			    	sprt.SetTexturePosition(rect.x+1, rect.y+1);
			    	sprt.SetMiddlePosition((rect.w-2) >> 1, (rect.h-2) >> 1);
			    	sprt.SetScale(0.5f, 0.5f);
			    	sprt.SetTexturePage(2);
			    	m_Manager.add(sprt);
					m_Sprites[Define.SprtNo.Timer_Co.ToInt()] = sprt;

					// ----- タイマー用のアイコン
					rect = m_TexInfo.GetRect("game/stopwatch");
					sprt = new Sprite();
			    	sprt.SetDispFlag(0);
			    	sprt.SetPriority(20);
			    	sprt.SetPosition(-236, -442);
			    	sprt.SetWH(rect.w-2, rect.h-2);
			    	sprt.SetTexturePosition(rect.x+1, rect.y+1);
			    	sprt.SetMiddlePosition((rect.w-2) >> 1, (rect.h-2) >> 1);
			    	sprt.SetTexturePage(2);
			    	m_Manager.add(sprt);
					m_Sprites[Define.SprtNo.Timer_Ic.ToInt()] = sprt;

					// Clears the drag state and forces CreateQuestion to generate a new target,
					// because it only generates when m_Result is 0.
					m_DragSprt = 0;
					m_Result = 0;
					CreateQuestion();
					
					m_Step++;
				}
				break;

			case 21:
				// Like state 11, this waits for image slot 1, but there is no ad display call
				// here.
				if (IsReadyImage(1) != false)
				{
					BgmPlay(0);
					m_Fader.FadeIn(1.0f);
					m_Step++;
				}
				break;

			case 22:
				if (m_Fader.IsFade() == false)
				{
					m_Step++;
				}
				break;

			case 23:
				{
					// The clock keeps running in this state only, so time spent waiting in state
					// 28 is not counted.
					m_ThinkingTime += GetSyncCount();
					SetTimeNumber();
				
					// With no drag in progress, a touch-down selects one sprite from the
					// contiguous range Game_ClearBase to ButtonUp_OK. The loop stops at the first
					// hit.
					if (m_DragSprt == 0)
					{
						if (m_Manager.getRender().isTouchDown(0) != false)
						{
							for (int ii=Define.SprtNo.Game_ClearBase.ToInt(); ii <= Define.SprtNo.ButtonUp_OK.ToInt(); ii++)
							{
								Sprite sprt = m_Sprites[ii];
								if (collisionCheck(sprt, 1.0f, 1.0f) != false)
								{
									// ---------- クリアベース
									if (ii == Define.SprtNo.Game_ClearBase.ToInt())
									{
										// Tapping the clear-count panel resets the saved clear
										// count to 0.
										GameDatas.Get().m_ClearNum = 0;
										GameDatas.Save();
										SetClearNumber();
										BgmPlay(1);
									}
									
									else if (ii == Define.SprtNo.ButtonUp_CL.ToInt())
									{
										// Returns all placed pieces to the player's hand and
										// refreshes the plates.
										ClearParts();
										SetPanelPlate();
										BgmPlay(1);
									}
									
									else if (ii == Define.SprtNo.ButtonUp_OK.ToInt())
									{
										float ans[] = new float[4];
										boolean calc = Calculate(ans, m_PartsNum, m_PartsType);
										// Both checks are needed: an incomplete expression is
										// never accepted, even if its partial value matches.
										// A fraction is at least 1/729 from a whole number, and
										// float rounding far less, so 7/2 is not 3 and 7/3-1/3 is 2.
										if ((calc != false) && (Math.abs(ans[0] - m_Result) < 0.001f))
										{
											sprt = m_Sprites[Define.SprtNo.GoodMark.ToInt()];
											sprt.SetDispFlag(0);
								    		
											int score = GameDatas.Get().m_Score;
											// The bonus is indexed by m_Level (2 to 4). The total
											// is capped at 99999999, because the title shows only
											// eight digits.
											score += Define.m_AddScore[m_Level];
											GameDatas.Get().m_Score = (score > 99999999) ? 99999999 : score;
											GameDatas.Get().m_ClearNum++;
											GameDatas.Save();
											SetClearNumber();
											BgmPlay(2);
											m_Step = 28;
										}
										else
										{
											BgmPlay(3);
										}
									}
									
									else if (ii == Define.SprtNo.Game_Return.ToInt())
									{
										BgmStop(0, 45);
										BgmPlay(4);
										m_Fader.FadeOut(1.0f);
										m_Step = 29;
									}

									// ---------- 諦める
									else if (ii == Define.SprtNo.Game_Giveup.ToInt())
									{
										BgmPlay(3);
										for (int jj=0; jj < 4; jj++)
										{
											// Giving up copies the generated expression into the
											// answer slots so that it is shown. State 28 then
											// waits for a tap.
											m_PartsNum[jj] = m_AnswerNum[jj];
										}
										for (int jj=0; jj < 3; jj++)
										{
											m_PartsType[jj] = m_AnswerType[jj];
										}
										SetAnswerNumber();
										m_Step = 28;
									}
									
									// ---------- パーツ
									else
									{
										// A drag starts only if the player still holds at least
										// one piece of that kind; grayed-out buttons do nothing.
										if (m_EnableNum[ii-Define.SprtNo.ButtonUp_1.ToInt()][1] != 0)
										{
											sprt = m_Sprites[Define.SprtNo.ForDrag.ToInt()];
											
											// スプライトを探す
											m_DragSprt = ii;
											m_DragingTimer = 0;
											int num = Define.m_BtnInfo.length;
											// Finds the Define.m_BtnInfo entry for the tapped
											// sprite. Its texture goes on the drag sprite, and its
											// index identifies the piece when it is dropped.
											for (int jj=0; jj < num; jj++)
											{
												if (Define.m_BtnInfo[jj].m_Index.ToInt() == ii)
												{
													m_DragDataIndex = jj;
													TextureInfo.TexInfo rect = m_TexInfo.GetRect(Define.m_BtnInfo[jj].m_TexName);
													sprt.SetTexturePosition(rect.x+1, rect.y+1);
													break;
												}
											}

											int posx = m_Manager.getRender().getTouchDownPosX(0);
											int posy = m_Manager.getRender().getTouchDownPosY(0);

											sprt.SetDispFlag(0);
											// Draws the piece 40 units above the finger so that it
											// stays visible while dragging.
											sprt.SetPosition(posx, posy - 40);
										}
									}

									break;
								}
							}
						}
					}
					
					// ドラッグ中
					else
					{
						if (m_Manager.getRender().isTouch(0) != false)
						{
							// While the finger stays down, the drag sprite follows the latest
							// touch position.
							int posx = m_Manager.getRender().getTouchUpPosX(0);
							int posy = m_Manager.getRender().getTouchUpPosY(0);

							Sprite sprt = m_Sprites[Define.SprtNo.ForDrag.ToInt()];
							sprt.SetPosition(posx, posy - 40);
							m_DragingTimer += m_Manager.getSyncCount();
						}
						else
						{
							// Stays true until some branch consumes the drop. The checks run in
							// order: answer slot, then long-press toggle, then tap-to-place.
							boolean doing = true;
							
							// 配置スロットでの処理(種類の合わないスロットなら次のスロットを調べる)
							for (int ii=Define.SprtNo.AnswerDo_N1.ToInt(); ii <= Define.SprtNo.AnswerDo_T3.ToInt(); ii++)
							{
								Sprite sprt = m_Sprites[ii];
								// Enlarges the hit box to 1.4 times the width and 1.7 times the
								// height. Since collisionCheck only extends the right and bottom
								// edges, the box grows away from the sprite's top-left corner.
								if (collisionCheck(sprt, 1.4f, 1.7f) != false)
								{
									// ドラッグ中の駒によって処理をわける
									// 符号駒で処理
									int pickNo;
									// Assigns pickNo inside the condition. The && keeps it set for
									// the digit branch as well, because its left side is always
									// evaluated.
									if (   (Define.SprtNo.ButtonUp_Pl.ToInt() <= (pickNo = Define.m_BtnInfo[m_DragDataIndex].m_Index.ToInt()))
										&& (pickNo <= Define.SprtNo.ButtonUp_Di.ToInt()))
									{
										if (   (Define.SprtNo.AnswerDo_T1.ToInt() <= ii)
											&& (ii <= Define.SprtNo.AnswerDo_T3.ToInt()))
										{
											// すでに配置済みならば駒数を上げる
											if (m_PartsType[ii-Define.SprtNo.AnswerDo_T1.ToInt()] != 0)
											{
												m_EnableNum[(m_PartsType[ii-Define.SprtNo.AnswerDo_T1.ToInt()]-1)
													+(Define.SprtNo.ButtonUp_Pl.ToInt()-Define.SprtNo.ButtonUp_1.ToInt())][1]++;
											}
											
											// 駒数を減らす
											m_EnableNum[pickNo-Define.SprtNo.ButtonUp_1.ToInt()][1]--;

											// Stores the operator as type 1 to 4 by its offset
											// from ButtonUp_Pl. Calculate and SetAnswerNumber read
											// that same numbering.
											m_PartsType[ii-Define.SprtNo.AnswerDo_T1.ToInt()] = pickNo - Define.SprtNo.ButtonUp_Pl.ToInt() + 1;
											SetAnswerNumber();
											SetPanelPlate();
											BgmPlay(4);
											doing = false;
											break;
										}
									}
									
									// 数字駒で処理
									else
									{
										if (   (Define.SprtNo.AnswerDo_N1.ToInt() <= ii)
											&& (ii <= Define.SprtNo.AnswerDo_N4.ToInt()))
										{
											// A digit dropped on an occupied slot first returns
											// the old digit to its row (value minus 1), so the
											// hand count stays balanced.
											if (m_PartsNum[ii-Define.SprtNo.AnswerDo_N1.ToInt()] != 0)
											{
												m_EnableNum[m_PartsNum[ii-Define.SprtNo.AnswerDo_N1.ToInt()]-1][1]++;
											}
											m_EnableNum[pickNo-Define.SprtNo.ButtonUp_1.ToInt()][1]--;
											
											m_PartsNum[ii-Define.SprtNo.AnswerDo_N1.ToInt()] = pickNo - Define.SprtNo.ButtonUp_1.ToInt() + 1;
											SetAnswerNumber();
											SetPanelPlate();
											BgmPlay(4);
											doing = false;
											break;
										}
									}
								}
							}
							
							// 配置スロットに置かれなかった場合
							if (doing != false)
							{
								// 符号駒を長押ししたら、その符号の有効/無効を切り替えて問題を作り直す
								if (m_DragingTimer >= 60)
								{
									int pickNo = Define.m_BtnInfo[m_DragDataIndex].m_Index.ToInt();
									if (   (Define.SprtNo.ButtonUp_Pl.ToInt() <= pickNo)
										&& (pickNo <= Define.SprtNo.ButtonUp_Di.ToInt()))
									{
										Sprite sprt = m_Sprites[pickNo];
										if (collisionCheck(sprt, 1.4f, 1.7f) != false)
										{
											// インデックスを算出
											pickNo -= Define.SprtNo.ButtonUp_Pl.ToInt();
											
											// Toggles this operator between 4 pieces and none for
											// later questions.
											m_DefaultEnable[pickNo] = (m_DefaultEnable[pickNo] == 0) ? 4 : 0;
											
											// 駒が一つも無くなったら復活させる
											if (   (m_DefaultEnable[0] == 0)
												&& (m_DefaultEnable[1] == 0)
												&& (m_DefaultEnable[2] == 0)
												&& (m_DefaultEnable[3] == 0))
											{
												m_DefaultEnable[0] = 4;
												m_DefaultEnable[1] = 4;
												m_DefaultEnable[2] = 4;
												m_DefaultEnable[3] = 4;
											}

											BgmPlay(4);
											// Toggling operators discards the current question and
											// creates a new one with the updated set.
											m_ThinkingTime = 0;
											SetClearNumber();
											m_Result = 0;
											CreateQuestion();
											m_Step = 23;
											doing = false;
										}
									}
								}
								
								if (doing != false)
								{
									// 配置スロット以外でのドロップ判定
									for (int ii=Define.SprtNo.ButtonUp_1.ToInt(); ii <= Define.SprtNo.ButtonUp_Di.ToInt(); ii++)
									{
										Sprite sprt = m_Sprites[ii];
										if (collisionCheck(sprt, 1.0f, 1.0f) != false)
										{
											// A short tap (released on the same button it started
											// on) places the piece in the first empty slot within
											// the level. If every slot is full, nothing changes.
											if (ii == m_DragSprt)
											{
												// 数字か符号かわける
												if (ii < Define.SprtNo.ButtonUp_Pl.ToInt())
												{
													// 数字
													for (int jj=0; jj < m_Level; jj++)
													{
														if (m_PartsNum[jj] == 0)
														{
															m_EnableNum[ii-Define.SprtNo.ButtonUp_1.ToInt()][1]--;
															m_PartsNum[jj] = ii - Define.SprtNo.ButtonUp_1.ToInt() + 1;
															SetAnswerNumber();
															SetPanelPlate();
															BgmPlay(4);
															break;
														}
													}
												}
												else
												{
													// 符号
													for (int jj=0; jj < m_Level - 1; jj++)
													{
														if (m_PartsType[jj] == 0)
														{
															m_EnableNum[ii-Define.SprtNo.ButtonUp_1.ToInt()][1]--;
															m_PartsType[jj] = ii - Define.SprtNo.ButtonUp_Pl.ToInt() + 1;
															SetAnswerNumber();
															SetPanelPlate();
															BgmPlay(4);
															break;
														}
													}
												}
												break;
											}
										}
									}
								}
							}
							
							// Every release ends the drag and hides the drag sprite, whether or
							// not a piece was placed.
							m_DragSprt = 0;
							Sprite sprt = m_Sprites[Define.SprtNo.ForDrag.ToInt()];
							sprt.SetDispFlag(1);
						}
					}
		    	}
				break;

			case 28:
				// After a correct answer or a give-up, the next tap hides the GOOD mark and starts
				// a fresh question.
				if (m_Manager.getRender().isTouchDown(0) != false)
				{
					Sprite sprt = m_Sprites[Define.SprtNo.GoodMark.ToInt()];
					sprt.SetDispFlag(1);
					
					m_ThinkingTime = 0;
					SetClearNumber();
					m_Result = 0;
					CreateQuestion();

					// ゲーム中に戻る
					m_Step = 23;
				}
				break;

			case 29:
				if (m_Fader.IsFade() == false)
				{
					// After the fade-out from Return, state 10 rebuilds the title screen from
					// scratch.
					m_Step = 10;
				}
				break;
			
			// SetGlobalTimeの待ち時間が過ぎたら元のステップに戻る
			case 255:
				// Counts down the SetGlobalTime wait. When it reaches zero, shifting right by 8
				// restores the saved state, for example 3839 back to 14.
				m_Timer -= GetSyncCount();
				if (m_Timer <= 0) m_Step >>= 8;
				break;
				
			default:
				break;
		}
	}
	
	// パーツデータによる算出結果の計算
	private boolean Calculate(float ans[], int partsnum[], int parttype[])
	{
		int mul[] = new int[3];
		int count = 0;
		// An empty first slot alone already makes the expression invalid.
		boolean ret = (partsnum[0] != 0);

		// 乗算と除算を計算
		ans[0] = partsnum[0];
		for (int ii=0; ii < m_Level-1; ii++)
		{
			// エラーチェック
			if ((parttype[ii] == 0) || (partsnum[ii+1] == 0))
			{
				// Stops at the first empty slot; the partial terms are still summed below, but the
				// false return makes the caller reject them.
				ret = false;
				break;
			}
			
			if (parttype[ii] == 3)
			{
				ans[count] *= partsnum[ii+1];
			}
			
			else if (parttype[ii] == 4)
			{
				ans[count] /= partsnum[ii+1];
			}
			
			// 加減算は後でまとめて計算する
			else
			{
				// Records the sign of the new term and starts it with the next digit; later × or ÷
				// steps fold into this term.
				mul[count] = parttype[ii];
				ans[count+1] = partsnum[ii+1];
				count++;
			}
		}
			
		// 加減算を処理
		for (int ii=0; ii < m_Level-1; ii++)
		{
			// 足し算
			if (mul[ii] == 1)
			{
				ans[0] += ans[ii+1];
			}
			
			// 引き算
			else if (mul[ii] == 2)
			{
				ans[0] -= ans[ii+1];
			}
		}

		return (ret);
	}

	// 問題生成
	private void CreateQuestion()
	{
		// 乱数で作る。ただし、答えが0～999の整数になるように作る
		m_ThinkingTime = 0;
		// Clears the answer slots first, so a new question never shows pieces left from the
		// previous one.
		ClearParts();
		
		// 新しく答えを作る必要があれば作る
		if (m_Result == 0)
		{
			// Digit rows on the question plate start empty and are filled below from the chosen
			// answer; operator rows take the per-game enabled counts.
			for (int ii=0; ii < 9; ii++)
			{
				m_EnableNum[ii][0] = 0;
			}
			
			m_EnableNum[9][0] = m_DefaultEnable[0];
			m_EnableNum[10][0] = m_DefaultEnable[1];
			m_EnableNum[11][0] = m_DefaultEnable[2];
			m_EnableNum[12][0] = m_DefaultEnable[3];

			float result[] = new float[4];
			while(true)
			{
				// Draws four digits from 1 to 9; only the first m_Level are used, because
				// Calculate reads only that many.
				int[] num = m_Manager.getRandomIntArray(1, 9, 4);
				for (int ii=0; ii < 4; ii++)
				{
					m_AnswerNum[ii] = num[ii];
				}
				
				for (int ii=0; ii < 3; ii++)
				{
					do
					{
						num[0] = 1 + m_Manager.getRandomInt(4);
					} while (m_EnableNum[9+(num[0]-1)][0] == 0);
					m_AnswerType[ii] = num[0];
				}
				
				// 苦しいがユーザーの使う駒の数で計算する
				Calculate(result, m_AnswerNum, m_AnswerType);
				
				// マイナスではなく、999以下で小数点がなければ結果として採用する
				if (   (result[0] < 0)
					|| (result[0] > 999)
					|| (result[0]-(int)result[0] != 0))
				{
					continue;
				}
				
				// 作成した番号でプレートに駒を追加
				if (m_Manager.getRandomInt(100) < 20)
				{
					for (int ii=0; ii < 9; ii++)
					{
						m_EnableNum[ii][0] = 1;
					}
				}
				else
				{
					for (int ii=0; ii < m_Level; ii++)
					{
						m_EnableNum[m_AnswerNum[ii]-1][0]++;
					}
				}
				
				// 作ったプレートを現在のプレートにコピーして表示
				for (int ii=0; ii < 13; ii++)
				{
					m_EnableNum[ii][1] = m_EnableNum[ii][0];
				}
				SetPanelPlate();
				// A target of 0 is accepted here, but since m_Result == 0 means "make a new one",
				// the next call always regenerates it.
				m_Result = (int)result[0];
				GameDatas.Save();
				break;
		    }
	    }

	    SetResultNumber();
	}

	// 問題とユーザーの答え駒をクリア
	private void ClearParts()
	{
		// 答え部分を0でクリア
		for (int ii=0; ii < 4; ii++)
		{
			m_PartsNum[ii] = 0;
		}
		for (int ii=0; ii < 3; ii++)
		{
			m_PartsType[ii] = 0;
		}
		
		// プレートに駒を戻す
		for (int ii=0; ii < 13; ii++)
		{
			// Refills the hand from the question plate, which undoes every placement made since
			// the question started.
			m_EnableNum[ii][1] = m_EnableNum[ii][0];
		}
		SetAnswerNumber();
	}

	// 問題の答えを設定
	private void SetResultNumber()
	{
		int num = m_Result;
		// The place value of the leftmost of three digits; it drops by a factor of 10 each pass.
		int col = 100;
		boolean disphead = false;

		// 3桁の答えを設定
		for (int ii=0; ii < 3; ii++)
		{
			int number = (num / col) % 10;

	    	Sprite sprt = m_Sprites[Define.SprtNo.Result_100.ToInt()+ii];
	    	TextureInfo.TexInfo rect = m_TexInfo.GetRect("game/font_"+number);
	    	// Hides leading zeros but keeps fixed positions, so 7 shows only in the last place.
	    	// The last place is always drawn, so 0 still appears.
	    	if ((number == 0) && (ii != 2) && (disphead == false))
	    	{
	    		sprt.SetDispFlag(1);
	    	}
	    	else
	    	{
		    	sprt.SetDispFlag(0);
		    	sprt.SetTexturePosition(rect.x+1, rect.y+1);
		    	disphead = true;
	    	}
			
			col /= 10;
	    }
	}

	// ユーザーが設定した答えを表示
	private void SetAnswerNumber()
	{
		// 数字を表示(m_Level個)
		for (int ii=0; ii < m_Level; ii++)
		{
	    	// Empty slots (value 0) are hidden; filled ones show the digit texture "game/font_1"
	    	// to "game/font_9".
	    	Sprite sprt = m_Sprites[Define.SprtNo.AnswerUp_N1.ToInt()+ii];
	    	if (m_PartsNum[ii] != 0)
	    	{
	    		TextureInfo.TexInfo rect = m_TexInfo.GetRect("game/font_"+m_PartsNum[ii]);
	    		sprt.SetDispFlag(0);
	    		sprt.SetTexturePosition(rect.x+1, rect.y+1);
	    	}
	    	else
	    	{
	    		sprt.SetDispFlag(1);
	    	}
		}

		// 記号を表示(m_Level-1個)
		for (int ii=0; ii < m_Level-1; ii++)
		{
			Sprite sprt = m_Sprites[Define.SprtNo.AnswerUp_T1.ToInt()+ii];
			if (m_PartsType[ii] != 0)
			{
				String tex = null; 
				// Maps operator types 1 to 3 to the plus, minus and multiply textures; any other
				// value uses the divide texture.
				switch(m_PartsType[ii])
				{
					case 1:
						tex = "game/font_pl";
						break;
					case 2:
						tex = "game/font_mi";
						break;
					case 3:
						tex = "game/font_mu";
						break;
					default:
						tex = "game/font_di";
						break;
				}

				TextureInfo.TexInfo rect = m_TexInfo.GetRect(tex);
		    	sprt.SetTexturePosition(rect.x+1, rect.y+1);
		    	sprt.SetDispFlag(0);
			}
			else
			{
	    		sprt.SetDispFlag(1);
			}
		}
	}

	// プレートの駒数をスプライトに反映
	private void SetPanelPlate()
	{
		TextureInfo.TexInfo rect1 = m_TexInfo.GetRect("game/button_1");
		TextureInfo.TexInfo rect2 = m_TexInfo.GetRect("game/button_2");
		TextureInfo.TexInfo rect3 = m_TexInfo.GetRect("game/button_4");
		
		// Walks the lower plate sprites from ButtonDo_1 to ButtonDo_Di. This relies on that range
		// running parallel to the ButtonUp range and to the 13 rows of m_EnableNum.
		for (int ii=Define.SprtNo.ButtonDo_1.ToInt(); ii <= Define.SprtNo.ButtonDo_Di.ToInt(); ii++)
		{
	    	Sprite sprd = m_Sprites[ii];

	    	// 対応する上側(ドラッグする側)の駒
			Sprite sprt = m_Sprites[Define.SprtNo.ButtonUp_1.ToInt()-Define.SprtNo.ButtonDo_1.ToInt()+ii];

			// With pieces in hand, the plate uses the digit or operator texture and the button is
			// drawn in full colour. With none, the plate uses the empty texture and the button is
			// drawn gray.
			if (m_EnableNum[ii-Define.SprtNo.ButtonDo_1.ToInt()][1] != 0)
			{
				if (ii < Define.SprtNo.ButtonDo_Pl.ToInt())
				{
					sprd.SetTexturePosition(rect1.x, rect1.y);
				}
				else
				{
					sprd.SetTexturePosition(rect2.x, rect2.y);
				}
				sprt.SetColor(0xFFFFFFFF);
			}
			else
			{
				sprd.SetTexturePosition(rect3.x, rect3.y);
				sprt.SetColor(0xFF808080);
			}
		}
	}

	// クリア数設定表示
	private void SetClearNumber()
	{
		int clear = GameDatas.Get().m_ClearNum;
		int col = 1000;
		boolean disphead = false;
		float posx = -180;

		// Capped at 9999 to fit four digits.
		if (clear > 9999) clear = 9999;
		
		// 4桁のクリア数を設定
		for (int ii=0; ii < 4; ii++)
		{
			int number = (clear / col) % 10;

	    	Sprite sprt = m_Sprites[Define.SprtNo.Game_Clear1000.ToInt()+ii];

	    	TextureInfo.TexInfo rect = m_TexInfo.GetRect("game/font_"+number);
			// Leading zeros are hidden and the digits that are shown are packed left from x=-180
			// in 46-unit steps. For example, 42 puts 4 at -180 and 2 at -134. The last digit
			// always shows, so 0 appears.
			if ((number == 0) && (ii != 3) && (disphead == false))
	    	{
	    		sprt.SetDispFlag(1);
	    	}
	    	else
	    	{
		    	sprt.SetDispFlag(0);
		    	sprt.SetTexturePosition(rect.x+1, rect.y+1);
		    	sprt.SetPositionX(posx);
				posx += 46;
				disphead = true;
	    	}
			
			col /= 10;
    	}
	}

	// 問題開始からの経過時間を表示
	private void SetTimeNumber()
	{
		// For example, 4000 sixtieths gives 66 seconds, which is 1 minute 6 seconds and displays
		// as 01:06. Minutes are capped at 99.
		int sec = (m_ThinkingTime / 60) % 60;
		int min = (m_ThinkingTime / 3600);
		if (min > 99) min = 99;
		
		int[] num = new int[4];
		num[3] = sec % 10;
		num[2] = sec / 10;
		num[1] = min % 10;
		num[0] = min / 10;
		
		for (int ii=0; ii < 4; ii++)
		{
	    	TextureInfo.TexInfo rect = m_TexInfo.GetRect("game/font_"+num[ii]);
	    	Sprite sprt = m_Sprites[Define.SprtNo.Timer_N1.ToInt()+ii];
	    	sprt.SetTexturePosition(rect.x+1, rect.y+1);
		}
		
	}

	/**
	 * Tests the current touch-up point against the sprite's rectangle, with the top-left corner at
	 * position minus anchor. The scales stretch only the right and bottom edges. Hidden sprites
	 * (display flag not 0) never match.
	 */
	private boolean collisionCheck(Sprite sprt, float wscale, float hscale)
	{
		boolean ret = false;

		if (sprt.GetDispFlag() == 0)
		{
			int nTouchX = m_Manager.getRender().getTouchUpPosX(0);
			int nTouchY = m_Manager.getRender().getTouchUpPosY(0);
			int nX = (int)(sprt.GetPositionX() - sprt.GetMiddlePositionX());
			if (nX <= nTouchX && nTouchX < nX+(int)(sprt.GetWidth()*wscale))
			{
				int nY = (int)(sprt.GetPositionY() - sprt.GetMiddlePositionY());
				if (nY <= nTouchY && nTouchY < nY+(int)(sprt.GetHeight()*hscale))
				{
					ret = true;
				}
			}
		}
		return(ret);
	}

	/**------------------------------------------------------------------------------------
	 * 常に実行可能
	 *------------------------------------------------------------------------------------*/
	public boolean IsRunnable() { return (true); }

	private int GetSyncCount() { return (m_Manager.getSyncCount()); }
	
	private int GetDialogResult() { return (IApliManager.getDialogResult()); }
	
	public void BgmSet(int slot, int num, int loopNum, int volume)
	{
		try
		{
			// Looks up entry num in the sound index and loads that byte range of sound_dat.bin
			// into the slot, then sets its volume and loop count. Any exception is swallowed, so
			// failures raise no error.
			int nOfs = KodsUtil.getKodsDataOffset(m_SoundData, num);
			int nLen = KodsUtil.getKodsDataSize(m_SoundData, num);
			MediaSoundElement.setMidiSound(slot, m_Manager.m_application.getAssets(), "sound_dat.bin", nOfs, nLen);
			MediaSoundElement.setAudioVolume(slot, volume, 0);
			MediaSoundElement.setSoundLoop(slot, loopNum);
		}
		catch (Exception e) {}
	}
	
	public void BgmPlay(int slot)
	{
		MediaSoundElement.playSound(slot);
	}

	public void BgmStop(int slot, int nFrame)
	{
		MediaSoundElement.stopSound(slot, nFrame);
	}

	public void BgmSetVolume(int slot, int volume, int nFrame)
	{
		MediaSoundElement.setAudioVolume(slot, volume, nFrame);
	}

	public boolean BgmIsPlaying(int slot)
	{
		return MediaSoundElement.IsPlaying(slot);
	}

	public void ImageLoad(int slot, int num)
	{
		// Uses ARGB_4444, at half the bytes per pixel of ARGB_8888, when the maximum heap is 32 MB
		// or less (32768 KB).
		if ((Runtime.getRuntime().maxMemory() / 1024L) <= 32 * 1024L) // 32M以下は4444で読み込む
		{
			ImageLoad(slot, num, Bitmap.Config.ARGB_4444);
		}
		else
		{
			ImageLoad(slot, num, Bitmap.Config.ARGB_8888);
		}
	}
	
	public void AlphaImageLoad(int slot, int num)
	{
		ImageLoad(slot, num, Bitmap.Config.ALPHA_8);
	}
	
    public void ImageLoad(int slot, int num, Bitmap.Config format)
    {
    	// Keeps the low 20 bits; 0 releases the slot instead of loading.
    	num &= 0xFFFFF;
    	// If the slot already holds image num, nothing is reloaded, so states 10 and 20 can
    	// request the same slots again cheaply.
    	if (num == 0) m_Manager.releaseImage(slot);
    	else if (m_Manager.getImageUnique(slot) != num)
    	{
			try
			{
		    	int nOfs = KodsUtil.getKodsDataOffset(m_TextureData, num);
		    	int nSize = KodsUtil.getKodsDataSize(m_TextureData, num);
				// Reads just this image's byte range from the packed texture resource. Any failure
				// is swallowed, and IsReadyImage is left to report readiness.
				byte[] data = m_Manager.getRawResourceData("tdat", nOfs, nSize);
				m_Manager.loadImage(data, slot, num, format);
			}
			catch (Exception e) {}
    	}
	}
    
    public boolean IsReadyImage(int slot)
    {
    	return (m_Manager.isReadyImage(slot));
    }
}
