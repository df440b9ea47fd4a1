/*
 * Stand-in for the product maker's fork of the Eclipse Paho MQTT client (see MqttClient).
 */
package mpush.eclipse.paho.client.mqttv3.internal;

public class MemoryPersistence extends org.eclipse.paho.client.mqttv3.persist.MemoryPersistence {
}
