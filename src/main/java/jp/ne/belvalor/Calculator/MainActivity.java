/*
 * Android entry activity that runs the GameActivity setup and then registers an ApliMain instance
 * as a task.
 */
package jp.ne.belvalor.Calculator;

import android.os.Bundle;

import jp.ne.belvalor.library.GameActivity;

////////////////////////////////////////////////////////////////////////////////////////////////////
//メインアクティビティー
public class MainActivity extends GameActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AddTask(new ApliMain());
    }
        
}
