package jes.ext.factory;

import jes.pub.annotation.PluginDesc;

/**
 * Answers what a socket server receives: StandardSocketServer hands each decoded message (a line
 * of text) to the bean that its record names and writes back what it returns.
 */
@PluginDesc(name = "Socket命令解析", desc = "Socket服务收到的每条消息由它解析并给出应答")
public interface SocketCommandAnalysis {

	Object analysisCommand(Object command);
}
