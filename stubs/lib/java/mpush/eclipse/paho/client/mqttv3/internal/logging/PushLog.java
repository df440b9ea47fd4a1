/*
 * Stand-in for the product maker's fork of the Eclipse Paho MQTT client (see MqttClient): switches
 * Eclipse Paho's java.util.logging output.
 */
package mpush.eclipse.paho.client.mqttv3.internal.logging;

import android.content.Context;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PushLog {
	private static final Logger PAHO_LOGGER = Logger.getLogger("org.eclipse.paho.client.mqttv3");
	private static boolean debugOn = false;

	public static void setDebugOn(boolean on) {
		debugOn = on;
	}

	/**
	 * "Y" logs the client at the debug level chosen by setDebugOn; anything else silences it.
	 */
	public static void setUseLogging(String use, Context context) {
		PAHO_LOGGER.setLevel(!"Y".equalsIgnoreCase(use) ? Level.OFF : debugOn ? Level.ALL : Level.INFO);
	}
}
