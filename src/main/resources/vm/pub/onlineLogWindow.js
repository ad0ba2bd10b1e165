// 在线日志窗口: showOnlineLog(threadId) 每2秒刷新该线程今天的在线日志 (最新在前), 关闭窗口停止刷新
function showOnlineLog(threadId) {
	var logStore = Ext.create('Ext.data.Store', {
		fields: ['logTime', 'logMsg'],
		pageSize: 200,
		proxy: {type: 'ajax', url: 'getOnlineListLog.ajax?f=BSYS.0416.getOnlineListLog',
			extraParams: {'f.thread_id:eq': threadId},
			reader: {type: 'json', root: 'onlineLog', totalProperty: 'total'}}
	});
	var task = {run: function() { logStore.load(); }, interval: 2000};
	Ext.create('Ext.window.Window', {
		title: '在线日志 ' + threadId, width: 700, height: 400, layout: 'fit',
		items: {xtype: 'grid', store: logStore, columns: [
			{text: '时间', dataIndex: 'logTime', width: 140},
			{text: '日志', dataIndex: 'logMsg', flex: 1, renderer: Ext.String.htmlEncode}
		]},
		listeners: {close: function() { Ext.TaskManager.stop(task); }}
	}).show();
	Ext.TaskManager.start(task);
}
