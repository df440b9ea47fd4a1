/*
 * Stand-in for the product maker's fork of the Eclipse Paho MQTT client (see MqttClient).
 */
package mpush.eclipse.paho.client.mqttv3;

public interface MqttCallback {
	void connectionLost(Throwable cause);

	void messageArrived(String topic, MqttMessage message) throws Exception;
}
