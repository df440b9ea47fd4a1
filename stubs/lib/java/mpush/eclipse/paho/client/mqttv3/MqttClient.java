/*
 * Stand-in for the product maker's fork of the Eclipse Paho MQTT client: only the members the
 * library calls, handing on to Eclipse Paho 1.2.5 (org.eclipse.paho.client.mqttv3).
 */
package mpush.eclipse.paho.client.mqttv3;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;

public class MqttClient {
	private final PahoClient client;

	private static class PahoClient extends org.eclipse.paho.client.mqttv3.MqttClient {
		PahoClient(String serverURI, String clientId, MqttClientPersistence persistence) throws org.eclipse.paho.client.mqttv3.MqttException {
			super(serverURI, clientId, persistence);
		}

		void ping() throws org.eclipse.paho.client.mqttv3.MqttException {
			aClient.checkPing(null, null);
		}
	}

	public MqttClient(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
		this(serverURI, clientId, persistence, false);
	}

	/**
	 * @param manualAcks true: a message is acknowledged only by pubAck
	 */
	public MqttClient(String serverURI, String clientId, MqttClientPersistence persistence, boolean manualAcks) throws MqttException {
		try {
			client = new PahoClient(serverURI, clientId, persistence);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
		client.setManualAcks(manualAcks);
	}

	public void setCallback(final MqttCallback callback) {
		client.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
			@Override
			public void connectionLost(Throwable cause) {
				callback.connectionLost(cause);
			}

			@Override
			public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) throws Exception {
				callback.messageArrived(topic, new MqttMessage(message.getPayload(), message.getId()));
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
			}
		});
	}

	public void connect(MqttConnectOptions options) throws MqttException {
		try {
			client.connect(options);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public void subscribe(String topic, int qos) throws MqttException {
		try {
			client.subscribe(topic, qos);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	/**
	 * Acknowledges message msgId (MqttMessage.getId) of a client made with manual acks.
	 */
	public void pubAck(String msgId) throws MqttException {
		try {
			client.messageArrivedComplete(Integer.parseInt(msgId), 1);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	/**
	 * Makes the live connection check itself with a ping.
	 */
	public void sendNotifyAll() throws MqttException {
		try {
			client.ping();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	/**
	 * Disconnects and releases the client.
	 */
	public void disconnect(long quiesceTimeout) throws MqttException {
		try {
			client.disconnect(quiesceTimeout);
			client.close();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}
}
