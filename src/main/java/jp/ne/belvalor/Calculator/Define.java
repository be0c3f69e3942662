/*
 * Holds the game's static configuration: the ad unit id, a site URL, score values, the SprtNo
 * sprite-number enum and three ButtonInfo tables that place sprites. Each table entry pairs a
 * SprtNo with a texture path and a position. The button and answer tables list an up entry and a
 * down entry at the same position, so the two states share one spot. The arrays are public and not
 * final, so their contents can change at run time.
 */
package jp.ne.belvalor.Calculator;

////////////////////////////////////////////////////////////////////////////////////////////////////
//共通情報クラス
public class Define {
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	//共通情報
	public static final String	AdMob_UnitID	= "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";	//AdMob.管理ＩＤ
    public static final String	m_Pickle_Url = "http://maker.example/iphone/";				//サイトＵＲＬ
    /**
     * Five entries at indices 0 to 4; any other index throws ArrayIndexOutOfBoundsException.
     */
    public static int[]	m_AddScore		= {1,1,1,3,10};     
	////////////////////////////////////////////////////////////////////////////////////////////////////
	//スプライト種別Ｎｏ

	public	enum SprtNo {
		//タイトル種別
		Back(0),					//背景
		AdSpace(1),					//広告スペース
		Title_Contact(2),			//問い合わせ
		Title_Level1(3),			//レベル１
		Title_Level2(4),			//　〃　　２
		Title_Level3(5),			//　〃　　３
		Title_Sound(6),				//サウンド
		Title_ScoreTitle(7),		//スコアタイトル
		Title_Score1(8),			//１－２
		Title_Score2(9),			//２－３
		Title_Score3(10),			//３－４
		Title_Score4(11),			//４－５
		Title_Score5(12),			//５－６
		Title_Score6(13),			//６－７ＧＩＧ
		Title_Score7(14),			//６－７ＴＲＩ
		Title_Score8(15),			//６－７ＲＯＣ
		
		//ゲーム種別
		Game_Star(2),				//☆背景
		Game_Clear1000(3),			//クリア千
		Game_Clear100(4),			//クリア百
		Game_Clear10(5),			//クリア十
		Game_Clear1(6),				//クリア一		
		Game_ClearBase(7),			//クリア　ベース
		Game_Return(8),				//リターン
		Game_Giveup(9),				//ギブアップ
		//ボタン系
		ButtonUp_1(10),				//ボタンアップ　１
		ButtonUp_2(11),				//ボタンアップ　２
		ButtonUp_3(12),				//ボタンアップ　３
		ButtonUp_4(13),				//ボタンアップ　４
		ButtonUp_5(14),				//ボタンアップ　５
		ButtonUp_6(15),				//ボタンアップ　６
		ButtonUp_7(16),				//ボタンアップ　７
		ButtonUp_8(17),				//ボタンアップ　８
		ButtonUp_9(18),				//ボタンアップ　９
		/**
		 * The four operators form one row at y -86 with x -220, -70, 80, 230, the same 150 step,
		 * which puts ÷ in a fourth column.
		 */
		ButtonUp_Pl(19),			//ボタンアップ　＋
		ButtonUp_Mi(20),			//ボタンアップ　−
		ButtonUp_Mu(21),			//ボタンアップ　×
		ButtonUp_Di(22),			//ボタンアップ　÷
		/**
		 * CLEAR and OK share that fourth column at x 230, placed at y 99 and 329.
		 */
		ButtonUp_CL(23),			//ボタンアップ　ＣＬＥＡＲ
		ButtonUp_OK(24),			//ボタンアップ　ＯＫ
		/**
		 * In m_BtnInfo each ButtonDo entry has the same position as its ButtonUp partner. The up
		 * entry takes a font texture and the down entry a button background: button_1 for digits,
		 * button_2 for operators and button_3 for CLEAR and OK.
		 */
		ButtonDo_1(25),				//ボタンダウン　１
		ButtonDo_2(26),				//ボタンダウン　２
		ButtonDo_3(27),				//ボタンダウン　３
		ButtonDo_4(28),				//ボタンダウン　４
		ButtonDo_5(29),				//ボタンダウン　５
		ButtonDo_6(30),				//ボタンダウン　６
		ButtonDo_7(31),				//ボタンダウン　７
		ButtonDo_8(32),				//ボタンダウン　８
		ButtonDo_9(33),				//ボタンダウン　９
		ButtonDo_Pl(34),			//ボタンダウン　＋
		ButtonDo_Mi(35),			//ボタンダウン　−
		ButtonDo_Mu(36),			//ボタンダウン　×
		ButtonDo_Di(37),			//ボタンダウン　÷
		ButtonDo_CL(38),			//ボタンダウン　ＣＬＥＡＲ
		ButtonDo_OK(39),			//ボタンダウン　ＯＫ
		//結果表示
		Result_Eq(40),				//結果表示イコール
		Result_100(41),				//結果表示百の位
		Result_10(42),				//結果表示１０の位
		Result_1(43),				//結果表示　１の位
		//不正解答表示
		AnswerUp_N1(44),			//不正アップアンセル　１
		AnswerUp_N2(45),			//不正アップアンセル　２
		AnswerUp_N3(46),			//不正アップアンセル　３
		AnswerUp_N4(47),			//不正アップアンセル　４
		AnswerUp_T1(48),			//不正アップアンスワー　１
		AnswerUp_T2(49),			//不正アップアンスワー　２
		AnswerUp_T3(50),			//不正アップアンスワー　３
		AnswerDo_N1(51),			//不正ダウンアンセル　１
		AnswerDo_N2(52),			//不正ダウンアンセル　２
		AnswerDo_N3(53),			//不正ダウンアンセル　３
		AnswerDo_N4(54),			//不正ダウンアンセル　４
		AnswerDo_T1(55),			//不正ダウンアンスワー　１
		AnswerDo_T2(56),			//不正ダウンアンスワー　２
		AnswerDo_T3(57),			//不正ダウンアンスワー　３
		
		ForDrag(58),
		GoodMark(59),
		Timer_N1(60),				//時間数値４桁　１０００
		Timer_N2(61),				//時間数値４桁　０１００
		Timer_N3(62),				//時間数値４桁　０００１０
		Timer_N4(63),				//時間数値４桁　００００１
		Timer_Co(64),				//時間数値４桁　：
		Timer_Ic(65),				//時間数値４桁　'
			
		/**
		 * 70 is above every other value, leaving 66 to 69 unused after Timer_Ic; it is not the
		 * count of constants.
		 */
		SprtMax(70);
		
		//コンストラクタ
		SprtNo(int AnIntValue){
			this.intValue = AnIntValue;
		}
		//整数取得
		public int ToInt(){
			return this.intValue;
		}
		
		/**
		 * The 0 initializer runs before the constructor body, and every constant passes its own
		 * value, so the initializer is always overwritten.
		 */
		private int intValue = 0;
	};

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//ボタン情報
	public 	static	ButtonInfo[]	m_BtnInfo = {
		new ButtonInfo(SprtNo.ButtonUp_Pl,"game/font_pl",-220,-86),
		new ButtonInfo(SprtNo.ButtonDo_Pl,"game/button_2",-220,-86),
		new ButtonInfo(SprtNo.ButtonUp_Mi,"game/font_mi",-70,-86),
		new ButtonInfo(SprtNo.ButtonDo_Mi,"game/button_2",-70,-86),
		new ButtonInfo(SprtNo.ButtonUp_Mu,"game/font_mu",80,-86),
		new ButtonInfo(SprtNo.ButtonDo_Mu,"game/button_2",80,-86),
		new ButtonInfo(SprtNo.ButtonUp_Di,"game/font_di",230,-86),
		new ButtonInfo(SprtNo.ButtonDo_Di,"game/button_2",230,-86),
		
		new ButtonInfo(SprtNo.ButtonUp_1,"game/font_1",-220,64),
		new ButtonInfo(SprtNo.ButtonDo_1,"game/button_1",-220,64),
		new ButtonInfo(SprtNo.ButtonUp_2,"game/font_2",-70,64),
		new ButtonInfo(SprtNo.ButtonDo_2,"game/button_1",-70,64),
		new ButtonInfo(SprtNo.ButtonUp_3,"game/font_3",80,64),
		new ButtonInfo(SprtNo.ButtonDo_3,"game/button_1",80,64),
		
		new ButtonInfo(SprtNo.ButtonUp_4,"game/font_4",-220,214),
		new ButtonInfo(SprtNo.ButtonDo_4,"game/button_1",-220,214),
		new ButtonInfo(SprtNo.ButtonUp_5,"game/font_5",-70,214),
		new ButtonInfo(SprtNo.ButtonDo_5,"game/button_1",-70,214),
		new ButtonInfo(SprtNo.ButtonUp_6,"game/font_6",80,214),
		new ButtonInfo(SprtNo.ButtonDo_6,"game/button_1",80,214),
		
		new ButtonInfo(SprtNo.ButtonUp_7,"game/font_7",-220,364),
		new ButtonInfo(SprtNo.ButtonDo_7,"game/button_1",-220,364),
		new ButtonInfo(SprtNo.ButtonUp_8,"game/font_8",-70,364),
		new ButtonInfo(SprtNo.ButtonDo_8,"game/button_1",-70,364),
		new ButtonInfo(SprtNo.ButtonUp_9,"game/font_9",80,364),
		new ButtonInfo(SprtNo.ButtonDo_9,"game/button_1",80,364),
			
		new ButtonInfo(SprtNo.ButtonUp_CL,"game/font_cl",230,99),
		new ButtonInfo(SprtNo.ButtonDo_CL,"game/button_3",230,99),
		new ButtonInfo(SprtNo.ButtonUp_OK,"game/font_ok",230,329),
		new ButtonInfo(SprtNo.ButtonDo_OK,"game/button_3",230,329),
	};
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	//結果表示
	public	static	ButtonInfo[]	m_ResultInfo = {
		new ButtonInfo(SprtNo.Result_Eq,"game/font_eq",20,-228),
		new ButtonInfo(SprtNo.Result_100,"game/font_0",94,-228),
		new ButtonInfo(SprtNo.Result_10,"game/font_0",168,-228),
		new ButtonInfo(SprtNo.Result_1,"game/font_0",242,-228),
	};
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	//正解不正解表示
	public	static	ButtonInfo[]	m_AnswerInfo = {
		new ButtonInfo(SprtNo.AnswerUp_N1,"game/font_0",-252,-346),
		new ButtonInfo(SprtNo.AnswerDo_N1,"game/button_1",-252,-346),
		new ButtonInfo(SprtNo.AnswerUp_T1,"game/font_0",-168,-346),
		new ButtonInfo(SprtNo.AnswerDo_T1,"game/button_2",-168,-346),
		new ButtonInfo(SprtNo.AnswerUp_N2,"game/font_0",-84,-346),
		new ButtonInfo(SprtNo.AnswerDo_N2,"game/button_1",-84,-346),
		new ButtonInfo(SprtNo.AnswerUp_T2,"game/font_0",0,-346),
		new ButtonInfo(SprtNo.AnswerDo_T2,"game/button_2",0,-346),
		new ButtonInfo(SprtNo.AnswerUp_N3,"game/font_0",84,-346),
		new ButtonInfo(SprtNo.AnswerDo_N3,"game/button_1",84,-346),
		new ButtonInfo(SprtNo.AnswerUp_T3,"game/font_0",168,-346),
		new ButtonInfo(SprtNo.AnswerDo_T3,"game/button_2",168,-346),
		new ButtonInfo(SprtNo.AnswerUp_N4,"game/font_0",252,-346),
		new ButtonInfo(SprtNo.AnswerDo_N4,"game/button_1",252,-346),
	};

}
