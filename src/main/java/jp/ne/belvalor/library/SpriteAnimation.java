/*
 * Keeps a list of running sprite animations and advances them on each task update. The factory
 * methods build an animation object, fill in its timing or keyframe fields and append it to the
 * list. Each update turns the manager's sync count into seconds and lets every animation step its
 * clock and write the result onto its sprites. Entries whose clock has clamped at the end are then
 * dropped. TaskStart must create the list before any other call, and TaskEnd discards it. Stop and
 * FindAnimation look entries up by the caller-chosen unique number.
 */
package jp.ne.belvalor.library;

import java.util.ArrayList;

/**
 *
 * <pre>
 * スプライトアニメーションクラス.
 * <p>
 * </pre>
 * 
 */
public class SpriteAnimation extends TaskElement
{
	/** Type of animation. Constant */
	public static final int Animtype_Constant = 2;
	/** Type of animation. Hermite's spline */
	public static final int Animtype_Hermite = 1;
	/** Type of animation. Linear. */
	public static final int Animtype_Linear = 0;
	
	/** Animation Loop. Loops without end. */
	public static final int AnimLoop_Endless = -1;
	
	//  基本アニメクラス
	public class AnimationBase
	{
		/** Pause. Animation stops while non-zero */
		public int m_PauseFlag;		
		/** Unique number of Animations*/
		public int m_Unique;		
		/** Loop */
		public int m_Loop;
		/** Total time of animation*/
		public float m_TotalTime;
		/** Elapsed time of animation*/
		public float m_NowTime;
		/** Sprite classes to animate*/
		public Sprite m_Sprites[];
		
		/**
		 * Update animation.
		 * @param laps Elapsed time(second)
		 */
		public void Run(float laps)
		{
			// Any non-zero value pauses, so each bit set through SetPauseFlag can hold the clock
			// on its own.
			if (m_PauseFlag != 0) return;
			
			m_NowTime += laps;
			if (m_NowTime >= m_TotalTime) {
				// With no loops left, the clock clamps exactly at the total, and that is the only
				// way IsFinish becomes true.
				if (m_Loop == 0) {
					m_NowTime = m_TotalTime;
				}else{
					// Wraps the overshoot into the next pass, e.g. total 1.0 and time 1.25 become
					// 0.25. A positive count is used up one per wrap, so loop 2 plays three passes
					// before clamping. A negative count such as AnimLoop_Endless is never
					// decremented, so the animation never finishes.
					m_NowTime %= m_TotalTime;
					if (m_Loop >= 0) m_Loop--;
				}
			}
		}
		
		/**
		 * Is it finished?
		 * @return true:finished false:not finished
		 */
		public boolean IsFinish()
		{
			// Exact comparison works because the clamp in Run assigns m_TotalTime itself, while a
			// wrapped time stays below it.
			return m_NowTime == m_TotalTime;
		}
		
		/**
		 * Pause animation
		 * @param flag
		 */
		public void SetPause(int flag)
		{
			m_PauseFlag = flag;
		}

		/**
		 * Acquire flag of PAUSE.
		 * @return PAUSE flag
		 */
		public int GetPause()
		{
			return m_PauseFlag;
		}
		
		/**
		 * Set PAUSE flag
		 * @param bit shift value
		 * @param flag true : on, false : off 
		 */
		public void SetPauseFlag(int bit, boolean flag)
		{
			// Sets or clears one bit and leaves the others as they are. bit is a shift count, e.g.
			// bit 2 touches the value 4.
			if (flag) {
				m_PauseFlag |= 1 << bit;
			}else{
				m_PauseFlag &= ~(1 << bit);
			}
		}
	}
	
	/**
	 * Active animations in insertion order. The list is null before TaskStart and after TaskEnd.
	 */
	private ArrayList<AnimationBase>	m_Animation;
	/**
	 * Non-zero skips every update in Run, unlike the per-animation pause.
	 */
	private int							m_HaltFlag;
	
	public SpriteAnimation(IApliManager mgr)
	{
		mgr.add(this);
	}
	
	@Override
	public void TaskStart() 
	{
		m_Animation = new ArrayList<AnimationBase>();
	}

	@Override
	public boolean TaskEnd() 
	{
		m_Animation = null;
		return true;
	}
	
	@Override
	public int GetTaskLevel() 
	{
		return 1000;
	}

	@Override
	public boolean IsRunnable() 
	{
		return true;
	}
	
	/**
	 * Update Task
	 */
	@Override
	public void Run() 
	{
		if (m_HaltFlag != 0) return;
		// Each sync count is taken as one frame of about 1/60 second, e.g. 2 counts give 0.0333
		// seconds. This needs m_Manager to be set.
		float laps = m_Manager.getSyncCount() * 0.0166666f;
		int nNum = m_Animation.size();
		// Walking backwards lets remove(i) drop finished entries without skipping the next one.
		for (int i = nNum - 1; i >= 0; i--) {
			AnimationBase elem = m_Animation.get(i);
			elem.Run(laps);
			if (elem.IsFinish()){
				m_Animation.remove(i);
			}
		}
	}

	/**
	 * Removes every animation with this number, since numbers are not required to differ.
	 */
	public void Stop(int nUnique)
	{
		int nNum = m_Animation.size();
		for (int i = nNum - 1; i >= 0; i--) {
			AnimationBase elem = m_Animation.get(i);
			if (elem.m_Unique == nUnique) {
				m_Animation.remove(i);
			}
		}
	}
	
	/**
	 * HALTフラグをセット.
	 * @param flag
	 */
	public void SetHaltFlag(int flag)
	{
		m_HaltFlag = flag;
	}
	
	/**
	 * Acquire HALT flag.
	 * @return HALT flag 
	 */
	public int GetHaltFlag()
	{
		return m_HaltFlag;
	}
	
	public void StopAll()
	{
		m_Animation.clear();
	}
	
	/**
	 * Returns the first match in insertion order, or null.
	 */
	public AnimationBase FindAnimation(int nUnique)
	{
		int nNum = m_Animation.size();
		for (int i = 0; i < nNum; i++) {
			AnimationBase anim = m_Animation.get(i);
			if (anim.m_Unique == nUnique) {
				return anim;
			}
		}
		return null;
	}
	
	/**
	 * rate is the fraction of time after which the display bit is switched on. No keyframe arrays
	 * are used.
	 */
	public void Flash(int unique, Sprite sprt[], int bit, float time, int loop, float rate)
	{
		AnimationFlash anim = new AnimationFlash();
		anim.m_Unique 		= unique;
		anim.m_Sprites  	= sprt;
		anim.m_Bit			= bit;
		anim.m_TotalTime	= time;
		anim.m_NowTime  	= 0;
		anim.m_Loop			= loop;
		anim.m_Rate			= rate;
		m_Animation.add(anim);
	}
	
	/**
	 * The last entry of time becomes the total time. value holds one number per keyframe. type[i]
	 * steers the segment that ends at keyframe i.
	 */
	public void Alpha(int unique, Sprite sprt[], float time[], float value[], int type[], int loop)
	{
		AnimationAlpha anim = new AnimationAlpha();
		anim.m_Unique 		= unique;
		anim.m_Sprites  	= sprt;
		anim.m_Time			= time;
		anim.m_Value		= value;
		anim.m_Return		= new float[1];
		anim.m_ValueNum		= 1;
		anim.m_Type			= type;
		anim.m_TotalTime	= time[time.length - 1];
		anim.m_NowTime		= 0;
		anim.m_Loop			= loop;
		m_Animation.add(anim);
	}
	
	/**
	 * Two values per keyframe (x, then y), so value needs twice as many entries as time.
	 */
	public void Move(int unique, Sprite sprt[], float time[], float value[], int type[], int loop)
	{
		AnimationPosition anim = new AnimationPosition();
		anim.m_Unique 		= unique;
		anim.m_Sprites  	= sprt;
		anim.m_Time			= time;
		anim.m_Value		= value;
		anim.m_Return		= new float[2];
		anim.m_ValueNum		= 2;
		anim.m_Type			= type;
		anim.m_TotalTime	= time[time.length - 1];
		anim.m_NowTime		= 0;
		anim.m_Loop			= loop;
		// Mode 0 writes both coordinates. MoveX and MoveY use modes 1 and 2, with one value per
		// keyframe.
		anim.MoveType(0);
		m_Animation.add(anim);
	}
	
	public void MoveX(int unique, Sprite sprt[], float time[], float value[], int type[], int loop)
	{
		AnimationPosition anim = new AnimationPosition();
		anim.m_Unique 		= unique;
		anim.m_Sprites  	= sprt;
		anim.m_Time			= time;
		anim.m_Value		= value;
		anim.m_Return		= new float[1];
		anim.m_ValueNum		= 1;
		anim.m_Type			= type;
		anim.m_TotalTime	= time[time.length - 1];
		anim.m_NowTime		= 0;
		anim.m_Loop			= loop;
		anim.MoveType(1);
		m_Animation.add(anim);
	}
	
	public void MoveY(int unique, Sprite sprt[], float time[], float value[], int type[], int loop)
	{
		AnimationPosition anim = new AnimationPosition();
		anim.m_Unique 		= unique;
		anim.m_Sprites  	= sprt;
		anim.m_Time			= time;
		anim.m_Value		= value;
		anim.m_Return		= new float[1];
		anim.m_ValueNum		= 1;
		anim.m_Type			= type;
		anim.m_TotalTime	= time[time.length - 1];
		anim.m_NowTime		= 0;
		anim.m_Loop			= loop;
		anim.MoveType(2);
		m_Animation.add(anim);
	}
	
	public void Scale(int unique, Sprite sprt[], float time[], float value[], int type[], int loop)
	{
		AnimationScale anim = new AnimationScale();
		anim.m_Unique 		= unique;
		anim.m_Sprites  	= sprt;
		anim.m_Time			= time;
		anim.m_Value		= value;
		anim.m_Return		= new float[2];
		anim.m_ValueNum		= 2;
		anim.m_Type			= type;
		anim.m_TotalTime	= time[time.length - 1];
		anim.m_NowTime		= 0;
		anim.m_Loop			= loop;
		m_Animation.add(anim);
	}
	
	public void TexturePattern(int unique, Sprite sprt[], float time[], float value[], int type[], int loop)
	{
		AnimationTexturePosition anim = new AnimationTexturePosition();
		anim.m_Unique 		= unique;
		anim.m_Sprites  	= sprt;
		anim.m_Time			= time;
		anim.m_Value		= value;
		anim.m_Return		= new float[2];
		anim.m_ValueNum		= 2;
		anim.m_Type			= type;
		anim.m_TotalTime	= time[time.length - 1];
		anim.m_NowTime		= 0;
		anim.m_Loop			= loop;
		m_Animation.add(anim);
	}
	
	/**
	 * Turns the sprites through one full turn per pass of time seconds.
	 */
	public void Rotate(int unique, Sprite sprt[], float time, int loop)
	{
		AnimationRotate anim = new AnimationRotate();
		anim.m_Unique 		= unique;
		anim.m_Sprites  	= sprt;
		anim.m_TotalTime	= time;
		anim.m_NowTime		= 0;
		anim.m_Loop			= loop;
		m_Animation.add(anim);
	}
	
	public void Color(int unique, Sprite sprt[], float time[], float value[], int type[], int loop)
	{
		AnimationColor anim = new AnimationColor();
		anim.m_Unique 		= unique;
		anim.m_Sprites  	= sprt;
		anim.m_Time			= time;
		anim.m_Value		= value;
		anim.m_Return		= new float[3];
		anim.m_ValueNum		= 3;
		anim.m_Type			= type;
		anim.m_TotalTime	= time[time.length - 1];
		anim.m_NowTime		= 0;
		anim.m_Loop			= loop;
		m_Animation.add(anim);
	}

	//  通常のポイント間アニメ
	protected class AnimationPoint extends AnimationBase
	{
		/**
		 * Keyframe values are stored flat: component j of keyframe k sits at k * m_ValueNum + j.
		 */
		public float[] m_Value;
		public float[] m_Time;
		/**
		 * The low two bits pick the interpolation. Bits 4 and 8 switch on the Hermite start and
		 * end tangents.
		 */
		public int[] m_Type;
		
		public float[] m_Return;
		public int	   m_ValueNum;
		
		public void Run(float laps)
		{
			super.Run(laps);
			
			//  時間を見て現在時間どこか探す
			float tmp, dt;
			int nNum = m_Time.length;
			// Starts at the first component of keyframe 1, which is the end of the first segment.
			int nValIdx = m_ValueNum;
			for (int i = 1; i < nNum; i++) {
				// Finds the first keyframe not before the current time. This search also runs
				// while paused and yields the same values again.
				if (m_Time[i] >= m_NowTime) {
					tmp = m_Time[i - 1];
					// Example with times {0, 1, 2}, Move values {0,0, 10,20, 30,40} and time 1.5:
					// i=1 is skipped and nValIdx becomes 4. i=2 gives dt 0.5. With the linear
					// type, x runs from 10 to 30 giving 20, and y runs from 20 to 40 giving 30.
					dt = (m_NowTime - tmp) / (m_Time[i] - tmp);			//時間の割合を求める
					for (int j = 0; j < m_ValueNum; j++) {
						// A code of 3 matches no case, so m_Return keeps its previous value.
						switch(m_Type[i] & 3) {
						case Animtype_Constant:
							m_Return[j] = Constant(dt, m_Value[nValIdx - m_ValueNum], m_Value[nValIdx]);
							break;
						case Animtype_Linear:
							m_Return[j] = Linear(dt, m_Value[nValIdx - m_ValueNum], m_Value[nValIdx]);
							break;
						case Animtype_Hermite:
							m_Return[j] = Hermite(dt, m_Value[nValIdx - m_ValueNum], m_Value[nValIdx],
									(m_Type[i] & 4) != 0, (m_Type[i] & 8) != 0);
							break;
						}
						// Moves both ends to the next component; the start value always sits
						// m_ValueNum entries behind the end value.
						nValIdx++;
					}
					break;
				}else{
					nValIdx += m_ValueNum;
				}
			}
		}
		
		//
		//  補間関数系
		//
		public final float Constant(float dt, float f, float t)
		{
			// Holds the start value until the segment's end is reached.
			return dt >= 1.0f ? t : f;
		}
		
		public final float Linear(float dt, float f, float t)
		{
			return (t - f) * dt + f;
		}

		/**
		 * Cubic Hermite interpolation from f to t. Each enabled tangent is half the change and a
		 * disabled one is zero, which flattens that end. Example: f 0, t 10, dt 0.5 gives 5 with
		 * no tangents, and 5.625 with only the start tangent.
		 */
		public final float Hermite(float dt, float f, float t, boolean bTang1, boolean bTang2)
		{
			float dT2 = dt * dt;			//時間の2乗
			float dT3 = dT2 * dt;			//時間の3乗

			float m0, m1;
			if(!bTang1) m0 = 0; else m0 = (t - f) * 0.5f;
			if(!bTang2) m1 = 0; else m1 = (t - f) * 0.5f;

			//  それを使って補間する
			float fValue = (2.0f * dT3 - 3.0f * dT2 + 1.0f) * f;		//	f(from)の項
			fValue += (dT3 - 2.0f * dT2 + dt) * m0;						//	m0の項
			fValue += (dT3 - dT2) * m1;									//	m1の項
			fValue += (-2.0f * dT3 + 3.0f * dT2) * t;					//	f(to)の項

			return fValue;
		}
	}
	
	//===================================================================
	//
	//							タイプ
	//
	//===================================================================
	protected class AnimationAlpha extends AnimationPoint
	{
		public void Run(float laps)
		{
			super.Run(laps);
			int nNum = m_Sprites.length;
			for (int i = 0; i < nNum; i++) {
				m_Sprites[i].SetAlpha(m_Return[0]);
			}
		}
	}
	protected class AnimationColor extends AnimationPoint
	{
		public void Run(float laps)
		{
			super.Run(laps);
			int nNum = m_Sprites.length;
			for (int i = 0; i < nNum; i++) {
				m_Sprites[i].SetColor(m_Return[0], m_Return[1], m_Return[2]);
			}
		}
	}
	protected class AnimationPosition extends AnimationPoint
	{
		//  モードを設定（内部用）
		public void MoveType(int m)
		{
			// Set by Move, MoveX and MoveY before the animation is added: 0 writes both
			// coordinates, 1 only x, 2 only y.
			m_MoveType = m;
		}						

		public void Run(float laps)
		{
			super.Run(laps);
			int nNum = m_Sprites.length;
			for (int i = 0; i < nNum; i++) {
				if (m_MoveType == 0) {
					m_Sprites[i].SetPosition(m_Return[0], m_Return[1]);
				}else if (m_MoveType == 1) {
					m_Sprites[i].SetPositionX(m_Return[0]);
				}else if (m_MoveType == 2) {
					m_Sprites[i].SetPositionY(m_Return[0]);
				}
			}
		}

		private int 	m_MoveType;
	}
	protected class AnimationScale extends AnimationPoint
	{
		public void Run(float laps)
		{
			super.Run(laps);
			int nNum = m_Sprites.length;
			for (int i = 0; i < nNum; i++) {
				m_Sprites[i].SetScale(m_Return[0], m_Return[1]);
			}
		}
	}
	
	protected class AnimationTexturePosition extends AnimationPoint
	{
		public void Run(float laps)
		{
			super.Run(laps);
			int nNum = m_Sprites.length;
			for (int i = 0; i < nNum; i++) {
				// The casts truncate the interpolated coordinates toward zero.
				m_Sprites[i].SetTexturePosition((int)m_Return[0], (int)m_Return[1]);
			}
		}
	}

	protected class AnimationRotate extends AnimationBase
	{
		public void Run(float laps)
		{
			super.Run(laps);
			// The angle in degrees rises linearly from 0 at the start of a pass to 360 at its end,
			// e.g. half the total gives 180.
			float rot = m_NowTime * 360.0f / m_TotalTime;
			int nNum = m_Sprites.length;
			for (int i = 0; i < nNum; i++) {
				m_Sprites[i].SetRotate(rot);
			}
		}
	}
	
	protected class AnimationFlash extends AnimationBase
	{
		public int m_Bit;
		public float m_Rate;
		
		public void Run(float laps)
		{
			super.Run(laps);
			boolean flag;
			// Example: time 2.0 and rate 0.25 pass false for the first 0.5 seconds and true after
			// that.
			if (m_NowTime >= m_TotalTime * m_Rate) {
				flag = true;
			}else{
				flag = false;
			}
			int nNum = m_Sprites.length;
			for (int i = 0; i < nNum; i++) {
				m_Sprites[i].SetDispFlag(m_Bit, flag);
			}
		}
	}
}
