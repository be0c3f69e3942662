package glstandin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL device, which can't be had here: a GL10 that draws nothing. It hands out
 * texture names from glGenTextures and reports no error; every other call returns zero.
 */
public final class GL10StandIn implements InvocationHandler {
	private int m_NextTexture = 1;

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				new GL10StandIn());
	}

	public synchronized Object invoke(Object proxy, Method method, Object[] args) {
		if (method.getName().equals("glGenTextures")) {
			int[] names = (int[]) args[1];
			// Names count up from 1 and glDeleteTextures never frees them, while a real GL device
			// may reuse deleted names.
			for (int i = 0; i < (Integer) args[0]; i++) names[(Integer) args[2] + i] = m_NextTexture++;
		}
		Class<?> type = method.getReturnType();
		if (type == int.class) return 0;
		if (type == boolean.class) return false;
		return null;
	}
}
