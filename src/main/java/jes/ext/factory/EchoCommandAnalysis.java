package jes.ext.factory;

import jes.pub.annotation.PluginDesc;

import org.springframework.stereotype.Service;

/**
 * The plainest command analysis: answers each line with the line it received.
 */
@Service
@PluginDesc(name = "回显", desc = "原样返回收到的每一行")
public class EchoCommandAnalysis implements SocketCommandAnalysis {

	@Override
	public Object analysisCommand(Object command) {
		return command;
	}
}
