/*
 * Stand-in for the product maker's fork of the Eclipse Paho MQTT client (see MqttClient).
 */
package mpush.eclipse.paho.client.mqttv3;

public class MqttException extends Exception {
	private final int reasonCode;

	MqttException(org.eclipse.paho.client.mqttv3.MqttException cause) {
		super(cause.getMessage(), cause);
		reasonCode = cause.getReasonCode();
	}

	public int getReasonCode() {
		return reasonCode;
	}
}
