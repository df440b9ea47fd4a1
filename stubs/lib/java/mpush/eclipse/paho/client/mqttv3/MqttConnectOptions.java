/*
 * Stand-in for the product maker's fork of the Eclipse Paho MQTT client (see MqttClient).
 */
package mpush.eclipse.paho.client.mqttv3;

public class MqttConnectOptions extends org.eclipse.paho.client.mqttv3.MqttConnectOptions {
	private int keepAliveWaitSecs = 10;

	/**
	 * How long the client waits for a ping's answer; kept with the options.
	 */
	public void setKeepAliveWaitSecs(int keepAliveWaitSecs) {
		this.keepAliveWaitSecs = keepAliveWaitSecs;
	}
}
