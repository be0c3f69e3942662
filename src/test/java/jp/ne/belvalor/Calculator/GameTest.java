/*
 * Plays the game through AppHost; each test starts from step 12, the title, and checks taps and
 * drags by reading ApliMain's private fields. play taps a level button and waits for step 23,
 * where answers are entered. enterNumbers and enterSigns enter the question's own answer through
 * the piece buttons, so a test reaches a correct answer without solving it. Saved values are
 * checked through GameDatas, reloaded where a test must prove they were written.
 */
package jp.ne.belvalor.Calculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.ne.belvalor.library.MediaSoundElement;
import jp.ne.belvalor.library.NativeAudioManager;
import jp.ne.belvalor.library.Sprite;
import jp.ne.belvalor.library.TextureInfo;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * A field initializer, so every test gets a fresh game already at the title.
	 */
	private AppHost host = new AppHost().at(12);

	@After
	public void close() {
		if (host != null) host.close();
	}

	private ApliMain apli() {
		return host.apli();
	}

	private Sprite sprite(Define.SprtNo no) {
		return host.<Sprite[]>field(apli(), "m_Sprites")[no.ToInt()];
	}

	private TextureInfo.TexInfo rect(String name) {
		return apli().m_TexInfo.GetRect(name);
	}

	private int[] ints(String name) {
		return host.<int[]>field(apli(), name).clone();
	}

	/** Taps the piece button for a digit 1..9 or a sign 10..13 (+ - x /). */
	private void tapPiece(int piece) {
		// Digits use every other entry from 8 and signs every other entry from 0: digit 3 maps to
		// 8 + 2 * 2 = 12, sign 11 to (11 - 10) * 2 = 2.
		ButtonInfo info = Define.m_BtnInfo[piece < 10 ? 8 + (piece - 1) * 2 : (piece - 10) * 2];
		host.tap(info.m_PosX, info.m_posY);
	}

	/** Level 1, 2 or 3 from the title: the game screen, waiting for input. */
	private void play(int level) {
		// The level buttons sit 120 apart: y 90, 210 and 330.
		host.tap(170, 90 + 120 * (level - 1));
		host.at(23);
	}

	/** Enters the question's own numbers, then its signs, through the piece buttons. */
	private void enterNumbers() {
		int[] numbers = ints("m_AnswerNum");
		// m_Level is the count of numbers in the question, one more than the level played.
		for (int i = 0; i < (int) host.field(apli(), "m_Level"); i++) tapPiece(numbers[i]);
	}

	private void enterSigns() {
		int[] signs = ints("m_AnswerType");
		// Signs are 1..4, so adding 9 gives the piece numbers 10..13.
		for (int i = 0; i < (int) host.field(apli(), "m_Level") - 1; i++) tapPiece(9 + signs[i]);
	}

	@Test
	public void soundButtonTogglesTheSavedMasterVolume() {
		// The same tap toggles sound off here and back on at the end; the restart in between
		// checks that the mute was saved.
		host.tap(250, -50);
		host.waitFor("the sound off", () -> MediaSoundElement.GetMasterVolume() == 0);
		assertTrue(GameDatas.Get().m_SoundMute);
		assertEquals(rect("game/Sound_Off").x, sprite(Define.SprtNo.Title_Sound).GetTexturePositionU());

		host.close();
		host = new AppHost().at(12);
		assertEquals(0, MediaSoundElement.GetMasterVolume());
		assertEquals(rect("game/Sound_Off").x, sprite(Define.SprtNo.Title_Sound).GetTexturePositionU());

		host.tap(250, -50);
		host.waitFor("the sound on", () -> MediaSoundElement.GetMasterVolume() == 100);
		assertTrue(!GameDatas.Get().m_SoundMute);
	}

	@Test
	public void contactOpensTheMakersPageAfterASecond() {
		// The button is held until it shows its pressed texture; after release the browser must
		// not start at once but only after later frames.
		host.touch(MotionEvent.ACTION_DOWN, -190, 320);
		host.waitFor("the pressed button",
				() -> sprite(Define.SprtNo.Title_Contact).GetTexturePositionU() == rect("game/Btn_Contact_tap").x);
		host.touch(MotionEvent.ACTION_UP, -190, 320);
		assertEquals(null, shadowOf(host.controller.get()).peekNextStartedActivity());
		host.waitFor("the browser", () -> shadowOf(host.controller.get()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(host.controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Define.m_Pickle_Url, intent.getDataString());
		host.at(12);
		assertEquals(rect("game/Btn_Contact").x, sprite(Define.SprtNo.Title_Contact).GetTexturePositionU());
	}

	@Test
	public void levelsStartQuestionsWithTwoThreeOrFourNumbers() {
		for (int level = 1; level <= 3; level++) {
			play(level);
			assertEquals(level + 1, (int) host.field(apli(), "m_Level"));
			int result = apli().m_Result;
			assertTrue(result >= 0 && result <= 999);
			for (int i = 0; i < 4; i++) {
				// The first level + 1 answer slots have display flag 0, the others 1.
				Sprite slot = sprite(Define.SprtNo.values()[Define.SprtNo.AnswerDo_N1.ordinal() + i]);
				assertEquals(i <= level ? 0 : 1, slot.GetDispFlag());
			}
			// This tap returns to the title before the next level.
			host.tap(110, -490);
			host.at(12);
		}
	}

	private int[] hand() {
		// Column 1 of each m_EnableNum row is the count left: nine digits, then four signs.
		int[][] enable = host.field(apli(), "m_EnableNum");
		int[] hand = new int[13];
		for (int i = 0; i < 13; i++) hand[i] = enable[i][1];
		return hand;
	}

	@Test
	public void piecesArePlacedOnSlotsOfTheirKind() {
		play(1);
		int digit = ints("m_AnswerNum")[0];
		int[] before = hand();
		ButtonInfo button = Define.m_BtnInfo[8 + (digit - 1) * 2];
		// (-84, -346) is the second number slot, index 1 of m_PartsNum.
		host.drag(button.m_PosX, button.m_posY, -84, -346);
		assertEquals(digit, ints("m_PartsNum")[1]);
		assertEquals(before[digit - 1] - 1, hand()[digit - 1]);
		assertEquals(0, sprite(Define.SprtNo.AnswerUp_N2).GetDispFlag());

		// a sign dropped on a number slot is not placed; on a sign slot it is
		host.drag(-220, -86, -252, -346);
		assertArrayEquals(new int[] { 0, digit, 0, 0 }, ints("m_PartsNum"));
		host.drag(-220, -86, -168, -346);
		assertEquals(1, ints("m_PartsType")[0]);

		// a second piece on the same slot sends the first back to the plate
		int other = ints("m_AnswerNum")[1];
		ButtonInfo second = Define.m_BtnInfo[8 + (other - 1) * 2];
		host.drag(second.m_PosX, second.m_posY, -84, -346);
		assertEquals(other, ints("m_PartsNum")[1]);
		// The first digit's count is back to what it was before it was placed.
		assertEquals(before[digit - 1], hand()[digit - 1]);

		// dropped back on its own button, a piece fills the first empty slot
		tapPiece(digit);
		assertArrayEquals(new int[] { digit, other, 0, 0 }, ints("m_PartsNum"));
		// The sign taps leave m_PartsType as it was, with the first sign slot already taken.
		tapPiece(12);
		assertArrayEquals(new int[] { 1, 0, 0 }, ints("m_PartsType"));

		// an empty stack greys out
		int[] left = hand();
		for (int i = 0; i < 9; i++) {
			Sprite piece = sprite(Define.SprtNo.values()[Define.SprtNo.ButtonUp_1.ordinal() + i]);
			Sprite plate = sprite(Define.SprtNo.values()[Define.SprtNo.ButtonDo_1.ordinal() + i]);
			// An empty stack has a grey piece and the button_4 plate; a non-empty one is white on
			// button_1.
			assertEquals(left[i] == 0 ? 0xFF808080 : 0xFFFFFFFF, piece.GetColor());
			assertEquals(rect(left[i] == 0 ? "game/button_4" : "game/button_1").x, plate.GetTexturePositionU());
		}
	}

	@Test
	public void clearSendsEveryPlacedPieceBack() {
		play(2);
		int[] before = hand();
		enterNumbers();
		enterSigns();
		// (230, 99) is the clear button.
		host.tap(230, 99);
		assertArrayEquals(new int[4], ints("m_PartsNum"));
		assertArrayEquals(new int[3], ints("m_PartsType"));
		assertArrayEquals(before, hand());
	}

	/**
	 * Three digits and two signs (1 + 2 - 3 x 4 /) from the hand whose value, x and / first, has a
	 * fraction and the target as its whole part; null when the hand has none.
	 */
	private int[] fractionOfTheTarget() {
		int[] hand = hand();
		// n encodes three digits in base 9 and two signs in base 4, so 729 * 16 values cover every
		// choice; n = 0 gives 1 + 1 + 1.
		for (int n = 0; n < 729 * 16; n++) {
			int[] pieces = { n % 9 + 1, n / 9 % 9 + 1, n / 81 % 9 + 1, n / 729 % 4 + 1, n / 2916 + 1 };
			int[] used = new int[13];
			boolean inHand = true;
			for (int i = 0; i < 5; i++) {
				// Digit d counts against hand slot d - 1 and sign s against 8 + s, slots 9..12.
				int kind = i < 3 ? pieces[i] - 1 : 8 + pieces[i];
				inHand &= ++used[kind] <= hand[kind];
			}
			// the sum so far is sum / den; the term being built is sign * term / termDen
			long sum = 0, den = 1, term = pieces[0], termDen = 1, sign = 1;
			for (int i = 1; i < 3; i++) {
				int type = pieces[2 + i];
				if (type == 3) term *= pieces[i];
				else if (type == 4) termDen *= pieces[i];
				else {
					sum = sum * termDen + sign * term * den;
					den *= termDen;
					sign = type == 1 ? 1 : -1;
					term = pieces[i];
					termDen = 1;
				}
			}
			sum = sum * termDen + sign * term * den;
			den *= termDen;
			// sum % den != 0 means the value is not whole; sum / den truncates toward zero, so 13
			// / 2 has whole part 6.
			if (inHand && sum % den != 0 && sum / den == apli().m_Result) return pieces;
		}
		return null;
	}

	@Test
	public void okScoresACorrectAnswerOnly() {
		play(2);
		enterNumbers();
		// incomplete: nothing changes
		host.tap(230, 329);
		assertEquals(23, host.step());
		assertEquals(0, GameDatas.Get().m_Score);

		// a fraction whose whole part is the target is wrong too (a new question until the hand makes one)
		host.tap(230, 99);
		int[] fraction = fractionOfTheTarget();
		for (int i = 0; fraction == null && i < 60; i++, fraction = fractionOfTheTarget()) {
			// Give up, then tap past the answer, for a new question and a new hand.
			host.tap(240, -490);
			host.tap(0, 200);
		}
		for (int i = 0; i < 5; i++) tapPiece(i < 3 ? fraction[i] : 9 + fraction[i]);
		host.tap(230, 329);
		assertEquals(23, host.step());
		assertEquals(0, GameDatas.Get().m_Score);
		host.tap(230, 99);

		enterNumbers();
		enterSigns();
		// Preset so the score after one correct answer can be checked against 99999999;
		// GameDatas.Load then rereads the saved data.
		GameDatas.Get().m_Score = 99999998;
		host.tap(230, 329);
		assertEquals(28, host.step());
		assertEquals(0, sprite(Define.SprtNo.GoodMark).GetDispFlag());
		GameDatas.Load();
		assertEquals(99999999, GameDatas.Get().m_Score);
		assertEquals(1, GameDatas.Get().m_ClearNum);

		// a tap after GOOD brings a new question and restarts the timer
		host.tap(0, 200);
		assertEquals(23, host.step());
		assertEquals(1, sprite(Define.SprtNo.GoodMark).GetDispFlag());
		// The timer starts again from a small value.
		assertTrue((int) host.field(apli(), "m_ThinkingTime") < 60);
		assertArrayEquals(new int[4], ints("m_PartsNum"));
	}

	@Test
	public void giveUpShowsTheAnswerThenANewQuestion() {
		play(3);
		int[] numbers = ints("m_AnswerNum");
		// (240, -490) is give up: the answer is copied into the slots.
		host.tap(240, -490);
		assertEquals(28, host.step());
		assertArrayEquals(numbers, ints("m_PartsNum"));
		assertArrayEquals(ints("m_AnswerType"), ints("m_PartsType"));
		host.tap(0, 200);
		assertEquals(23, host.step());
		assertArrayEquals(new int[4], ints("m_PartsNum"));
	}

	@Test
	public void holdingASignSwitchesItOff() {
		play(3);
		for (int sign = 0; sign < 4; sign++) {
			ButtonInfo button = Define.m_BtnInfo[sign * 2];
			host.touch(MotionEvent.ACTION_DOWN, button.m_PosX, button.m_posY);
			// A two-second hold switches the sign off: it leaves the questions and the hand;
			// holding the fourth sign gives every entry 4 again.
			host.hold(2000);
			host.touch(MotionEvent.ACTION_UP, button.m_PosX, button.m_posY);
			host.hold(200);
			int[] enable = ints("m_DefaultEnable");
			if (sign < 3) {
				assertEquals(0, enable[sign]);
				for (int type : ints("m_AnswerType")) assertTrue(type > sign + 1);
				assertEquals(0, hand()[9 + sign]);
			} else {
				assertArrayEquals(new int[] { 4, 4, 4, 4 }, enable);
			}
		}
	}

	@Test
	public void clearCountPanelResetsTheSavedCount() {
		// Set before the game screen opens, so the Game_Clear10 sprite is shown from the start.
		GameDatas.Get().m_ClearNum = 37;
		play(1);
		assertEquals(0, sprite(Define.SprtNo.Game_Clear10).GetDispFlag());
		// Tapping the clear-count panel sets the count to 0, saves it and hides the sprite.
		host.tap(-60, -500);
		GameDatas.Load();
		assertEquals(0, GameDatas.Get().m_ClearNum);
		assertEquals(1, sprite(Define.SprtNo.Game_Clear10).GetDispFlag());
	}

	@Test
	public void returnShowsTheTitleWithTheNewScore() {
		play(1);
		enterNumbers();
		enterSigns();
		host.tap(230, 329);
		host.tap(0, 200);
		host.tap(110, -490);
		host.at(12);
		// The last of eight title digits shows the 1 scored, with U one past the glyph's x.
		assertEquals(rect("game/font_1").x + 1, sprite(Define.SprtNo.Title_Score8).GetTexturePositionU());
	}

	@Test
	public void timerShowsMinutesAndSecondsAndPauseStopsIt() {
		play(1);
		// After about 2.5 s the pause must hold the timer still and stop sound 0.
		host.hold(2500);
		host.controller.pause();
		int time = host.field(apli(), "m_ThinkingTime");
		assertTrue(time >= 120);
		assertEquals(0, NativeAudioManager.IsPlaying(0) ? 1 : 0);
		host.hold(300);
		assertEquals(time, (int) host.field(apli(), "m_ThinkingTime"));
		// The first two digits show 0, the last two the tens and units of time / 60.
		int[] shown = { 0, 0, (time / 60) / 10, (time / 60) % 10 };
		for (int i = 0; i < 4; i++) {
			Sprite digit = sprite(Define.SprtNo.values()[Define.SprtNo.Timer_N1.ordinal() + i]);
			assertEquals(rect("game/font_" + shown[i]).x + 1, digit.GetTexturePositionU());
		}
		host.controller.resume();
		host.waitFor("the timer", () -> (int) host.field(apli(), "m_ThinkingTime") > time);
		assertTrue(NativeAudioManager.IsPlaying(0));

		// closing ends the frame and HTTP threads
		AppHost closed = host;
		host = null;
		closed.close();
		assertTrue(closed.manager.isEndThread());
		assertEquals(null, closed.field(closed.controller.get(), "m_accessThread"));
	}
}
