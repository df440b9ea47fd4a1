/*
 * Stand-in for the product maker's fork of the Eclipse Paho MQTT client (see MqttClient).
 */
package mpush.eclipse.paho.client.mqttv3;

public class MqttMessage {
	private final byte[] payload;
	private final int id;

	MqttMessage(byte[] payload, int id) {
		this.payload = payload;
		this.id = id;
	}

	public byte[] getPayload() {
		return payload;
	}

	public int getId() {
		return id;
	}
}
