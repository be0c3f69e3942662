/*
 * Wraps the Android vibrator as a task element that never runs by itself. SetVibration and
 * StopVibration look up the system Vibrator through the manager's application on each call, and
 * TaskEnd stops any vibration.
 */
package jp.ne.belvalor.library;

import android.app.Service;
import android.os.Vibrator;

//[バイブレーションクラス]
public class Vibration extends TaskElement
{
	@Override
	public void Run()
	{
		
	}
	@Override
	public int GetTaskLevel()
	{
		return 0;
	}
	@Override
	public boolean IsRunnable()
	{
		return false;
	}
	@Override
	public boolean TaskEnd()
	{
		StopVibration();
		return true;
	}
	//振動開始(ミリ秒)
	public void SetVibration( int time )
	{
		Vibrator  vib = (Vibrator)m_Manager.m_application.getSystemService( Service.VIBRATOR_SERVICE );
		if ( vib != null )
		{
			vib.vibrate( time );
		}
	}
	//振動停止
	public void StopVibration()
	{
		Vibrator  vib = (Vibrator)m_Manager.m_application.getSystemService( Service.VIBRATOR_SERVICE );
		if ( vib != null )
		{
			vib.cancel();
		}
	}
}
