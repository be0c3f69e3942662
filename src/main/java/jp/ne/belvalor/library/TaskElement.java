/*
 * Base class for tasks run by an IApliManager. Subclasses supply a priority level, a runnable
 * check and Run, and may override the TaskStart and TaskEnd hooks. It holds the manager reference,
 * a deleting mark and a task name.
 */
package jp.ne.belvalor.library;

public abstract class TaskElement
{  
	public void SetManager(IApliManager manager)
	{
		m_Manager = manager;
	}
	
	public void Release()
	{
		// Does nothing until SetManager has supplied a manager.
		if (m_Manager != null) m_Manager.release(this);
	}
	
	public void SetDeleting()
	{
		m_bDeleting = true;
	}
	
	public boolean IsDeleting()
	{
		return m_bDeleting;
	}
	
	public void SetTaskName(String name)
	{
		m_Name = name;
	}
	
	public String GetTaskName()
	{
		return m_Name;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	//  状態の処理
	///////////////////////////////////////////////////////////////////////////////
	public void TaskStart(){}										//  開始するときに呼ばれる
	public boolean TaskEnd(){return true;}							//  終了するときに呼ばれる
	public boolean Callback(String type, Object param){return false;}
	
	public abstract int GetTaskLevel();									//  優先順位
	public abstract boolean IsRunnable();								//  処理をするかの状態
	public abstract void Run();											//  動かす処理は必ず書くこと

	protected IApliManager m_Manager;
	private boolean m_bDeleting = false;
	private String 	m_Name = "";
}
