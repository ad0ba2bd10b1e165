/*
 * Accepts text commands over a socket session, passes each decoded message to a
 * SocketCommandAnalysis, and writes the returned object back on the same session. The session is
 * closed when it goes idle or when an error is raised, so a connection lives only for a short
 * exchange.
 */
package jes.tool.socketServer;

import java.net.InetSocketAddress;

import jes.ext.factory.SocketCommandAnalysis;

import org.apache.log4j.Logger;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class MinaShortConnServerHandler extends IoHandlerAdapter{
	
	private static final Logger logger = Logger.getLogger(MinaShortConnServerHandler.class);
	
	private SocketCommandAnalysis socketCommandAnalysis;
	public MinaShortConnServerHandler(SocketCommandAnalysis socketCommandAnalysis) {
		this.socketCommandAnalysis = socketCommandAnalysis;
	}

	public void sessionOpened(IoSession session) {
		// The cast relies on the session having an IP socket address, as the NIO acceptor that
		// installs this handler provides.
		InetSocketAddress remoteAddress = (InetSocketAddress) session.getRemoteAddress();
		if (logger.isInfoEnabled()) {
            logger.info(remoteAddress.getAddress().getHostAddress());
            logger.info(String.valueOf(session.getId()));
        }
	}

	public void messageReceived(IoSession session, Object message) {
		logger.info("Messagereceived in the short connect server...");
		if (logger.isDebugEnabled()) {
			logger.debug("信息服务器已接收："+message.toString());
		}
		// Whatever the analysis returns is written back as the reply; the codec in the filter
		// chain encodes it.
		Object result = socketCommandAnalysis.analysisCommand(message);
		if (logger.isDebugEnabled()) {
			logger.debug("信息服务器发送信息："+result.toString());
		}
		session.write(result);
	}
	
	/**
	 * Fired once the session passes the idle time set on the acceptor, and lets pending replies go
	 * out before closing.
	 */
	public void sessionIdle(IoSession session, IdleStatus status) {
		session.closeOnFlush();
	}
	

	public void exceptionCaught(IoSession session, Throwable e) {
		 logger.warn(e.getMessage(), e);  
         // Closes at once without waiting for queued writes, unlike the idle path.
         session.close(true);
	}


	public SocketCommandAnalysis getSocketCommandAnalysis() {
		return socketCommandAnalysis;
	}


	public void setSocketCommandAnalysis(SocketCommandAnalysis socketCommandAnalysis) {
		this.socketCommandAnalysis = socketCommandAnalysis;
	}
	

}
