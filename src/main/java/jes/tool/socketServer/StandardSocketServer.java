/*
 * Starts and stops an Apache MINA NIO text-line server built from a JesSocketServer configuration,
 * with replies produced by MinaShortConnServerHandler. startServer builds the acceptor, adds a
 * codec filter and then a thread-pool executor filter, sets buffer and idle settings, and binds
 * the configured port. stopServer releases the acceptor and the pool, and isActive reports the
 * acceptor's state. Each outcome is returned as a ResultMsg rather than thrown.
 */
package jes.tool.socketServer;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jes.ext.entity.JesSocketServer;
import jes.ext.factory.SocketCommandAnalysis;
import jes.pub.model.ResultMsg;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class StandardSocketServer{
	private static final Logger logger = Logger.getLogger(StandardSocketServer.class);
	/**
	 * Created anew on each successful start; null until startServer has run.
	 */
	private NioSocketAcceptor acceptor;
	private ExecutorService executor;
	private JesSocketServer jesSocketServer;
	private SocketCommandAnalysis socketCommandAnalysis;
	
	public StandardSocketServer (JesSocketServer jesSocketServer,SocketCommandAnalysis socketCommandAnalysis) {
		this.jesSocketServer = jesSocketServer;
		this.socketCommandAnalysis = socketCommandAnalysis;
	}
	
	
	public ResultMsg startServer() {
		// Starts as success with no message; each path below overwrites it or sets the fields.
		ResultMsg msg = new ResultMsg(true,null);
		try {
			// A second call while the server is bound returns success without creating another
			// acceptor.
			if(null != acceptor && acceptor.isActive()){
				msg.setMessage("服务器已处于运行状态……");
				msg.setSuccess(true);
				return msg;
			}
			// The configured thread count sets how many NIO processors the acceptor uses.
			acceptor = new NioSocketAcceptor(jesSocketServer.getThreadCount());
			TextLineCodecFactory factory = null;
			String decodingDelimiter = jesSocketServer.getV1();
	        String encodingDelimiter = jesSocketServer.getV2();
	        if (StringUtil.isBlank(jesSocketServer.getProtocolCodecFactory())) {
	        	
	        	// A blank charset name in v3 falls back to UTF-8, and so does a name
	        	// Charset.forName rejects, via the catch below.
	        	String charsetName = StringUtil.isBlank(jesSocketServer.getV3())?"UTF-8":jesSocketServer.getV3();
	        	Charset charset;
	        	try {
	        		charset = Charset.forName(charsetName);
	        	}catch(Exception e) {
	        		logger.error("编码方式设置错误，使用默认编码UTF-8！",e);
	        		charset = Charset.forName("UTF-8");
	        	}
	        	// With a decoding delimiter in v1, the encoding delimiter comes from v2 or
	        	// defaults to "\n". Without one, the factory's default line handling is used in
	        	// both directions.
	        	if(StringUtil.isNotBlank(decodingDelimiter)){
	        		if(StringUtil.isBlank(encodingDelimiter)){
	        			encodingDelimiter = "\n";
	        		}
	        		factory = new TextLineCodecFactory(charset,encodingDelimiter,decodingDelimiter);
	        	}else{
	        		factory = new TextLineCodecFactory(charset);
	        	}
	                
			} else {
				logger.error("暂不支持该解码器：" + jesSocketServer.getProtocolCodecFactory());
			}
			
			// The codec filter is added before the executor filter, so lines are decoded before
			// the work is handed to the pool of 20 threads that runs the handler.
			acceptor.getFilterChain().addLast("serverCodec", new ProtocolCodecFilter(factory));
			executor = Executors.newFixedThreadPool(20);
			acceptor.getFilterChain().addLast("ServerFilter", new ExecutorFilter(executor));
			acceptor.getSessionConfig().setReadBufferSize(2048);
			// After this many idle seconds in both directions, the handler's sessionIdle closes
			// the session.
			acceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, jesSocketServer.getFreeTime());
			
			acceptor.setHandler(new MinaShortConnServerHandler(socketCommandAnalysis));
			
			try {
				// A port string that is not a number fails parseInt; that failure is caught here
				// and the acceptor is disposed.
				acceptor.bind(new InetSocketAddress(Integer.parseInt(jesSocketServer.getServerPort())));
				msg = new ResultMsg(true,"服务端启动成功,端口号为"+jesSocketServer.getServerPort());
				logger.info("服务端启动成功...     端口号为："+jesSocketServer.getServerPort());
				
			} catch (Exception e) {
				logger.error("服务端启动异常....",e);
				acceptor.dispose();
				msg.setSuccess(false);
				msg.setMessage("服务端启动异常....");
			}
		
		} catch (Exception e) {
			// Covers failures while building the acceptor or the filter chain; the null check
			// handles a failure in the acceptor's own constructor.
			logger.error("服务端启动异常....",e);
			if(null != acceptor){
				acceptor.dispose();
			}
			msg.setSuccess(false);
			msg.setMessage("服务端启动异常....");
		}
		return msg;
	
	}

	public boolean isActive() {
		// Reports false if startServer has never created an acceptor.
		if(null == acceptor){
	        return false;
		}
		return acceptor.isActive();
	}
	
	/**
	 * Unbinds the port before disposing the acceptor, then shuts down the executor's pool. Any
	 * error comes back as its message cut to 300 characters.
	 */
	public ResultMsg stopServer() {
		ResultMsg msg = new ResultMsg(true,null);
		try {
			acceptor.unbind();
			acceptor.dispose();
			if(null != executor){
				executor.shutdown();
			}
			logger.info("Mina服务停止...");
	        msg.setMessage("socket服务器已停止");
	        msg.setSuccess(true);
		} catch (Exception e) {
			logger.error("",e);
			msg.setSuccess(false);
			msg.setMessage(StringUtil.safeCut(e.getMessage(), 300));
		}
        return msg;
	}


	public JesSocketServer getJesSocketServer() {
		return jesSocketServer;
	}
	public void setJesSocketServer(JesSocketServer jesSocketServer) {
		this.jesSocketServer = jesSocketServer;
	}

	public SocketCommandAnalysis getSocketCommandAnalysis() {
		return socketCommandAnalysis;
	}

	public void setSocketCommandAnalysis(SocketCommandAnalysis socketCommandAnalysis) {
		this.socketCommandAnalysis = socketCommandAnalysis;
	}

}
