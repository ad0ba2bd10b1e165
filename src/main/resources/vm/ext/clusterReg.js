// 集群节点管理 (ClusterRegController)
$onlineLogWindow

var store = Ext.create('Ext.data.Store', {
	fields: ['serverName', 'host', 'port', 'webAppName', 'storePath', 'innerIp', 'outterIp', 'runMode', 'status',
		'haertTime', 'changeTime', 'changeUser'],
	proxy: {type: 'ajax', url: 'serverConfig.ajax?f=BSYS.0107.query', reader: {type: 'json', root: 'listClusterReg'}},
	autoLoad: true
});

function current() {
	var rec = grid.getSelectionModel().getSelection()[0];
	if (!rec) Ext.Msg.alert('提示', '请选择一个节点');
	return rec;
}

function key(rec) {
	return {host: rec.get('host'), storePath: rec.get('storePath')};
}

function request(url, params, fn) {
	Ext.Ajax.request({url: url, params: params, success: function(resp) {
		fn(resp.responseText);
		store.load();
	}});
}

var resultText = {success: '操作成功', failure: '操作失败', timeon: '节点心跳未超时(1200秒内), 不能解锁'};

var form = Ext.create('Ext.form.Panel', {
	bodyPadding: 10,
	defaults: {xtype: 'textfield', anchor: '100%', labelWidth: 90},
	items: [
		{name: 'host', fieldLabel: '主机', readOnly: true},
		{name: 'storePath', fieldLabel: '存储路径', readOnly: true},
		{name: 'serverName', fieldLabel: '节点名'},
		{name: 'port', fieldLabel: '端口'},
		{name: 'runMode', fieldLabel: '运行模式'},
		{name: 'innerIp', fieldLabel: '内网IP'},
		{name: 'outterIp', fieldLabel: '外网IP'}
	]
});

var win = Ext.create('Ext.window.Window', {
	title: '修改节点', width: 460, modal: true, closeAction: 'hide', layout: 'fit', items: form,
	buttons: [{text: '保存', handler: function() {
		request('updateClusterReg.ajax?f=BSYS.0107.update', form.getForm().getValues(), function(text) {
			Ext.Msg.alert('提示', resultText[text] || text);
			win.hide();
		});
	}}, {text: '取消', handler: function() { win.hide(); }}]
});

var grid = Ext.create('Ext.grid.Panel', {
	title: '集群节点 (本节点: $serverName)',
	store: store,
	columns: [
		{text: '节点名', dataIndex: 'serverName', width: 120},
		{text: '主机', dataIndex: 'host', width: 150},
		{text: '端口', dataIndex: 'port', width: 60},
		{text: '应用名', dataIndex: 'webAppName', width: 80},
		{text: '存储路径', dataIndex: 'storePath', flex: 1},
		{text: '内网IP', dataIndex: 'innerIp', width: 110},
		{text: '外网IP', dataIndex: 'outterIp', width: 110},
		{text: '运行模式', dataIndex: 'runMode', width: 70},
		{text: '状态', dataIndex: 'status', width: 80},
		{text: '心跳时间', dataIndex: 'haertTime', width: 140},
		{text: '修改时间', dataIndex: 'changeTime', width: 140},
		{text: '修改人', dataIndex: 'changeUser', width: 70}
	],
	tbar: [
		{text: '刷新', handler: function() { store.load(); }},
		{text: '修改', handler: function() {
			var rec = current();
			if (!rec) return;
			form.getForm().reset();
			form.getForm().loadRecord(rec);
			win.show();
		}},
		{text: '设为master', handler: function() {
			var rec = current();
			if (rec) request('clusterUpdateMaster.ajax?f=BSYS.0107.update', key(rec), function(text) {
				Ext.Msg.alert('提示', resultText[text] || text);
			});
		}},
		{text: '测试状态', handler: function() {
			var rec = current();
			if (rec) Ext.Ajax.request({url: 'runTestClusterStatus.ajax?f=BSYS.0107',
				params: {host: rec.get('host'), port: rec.get('port'), webAppName: rec.get('webAppName'),
					innerIp: rec.get('innerIp') || String(rec.get('host')).split(';')[0]},
				success: function(resp) {
					Ext.Msg.alert('提示', Ext.decode(resp.responseText).success ? '节点连接正常' : '节点连接失败');
				}});
		}},
		{text: '重新初始化', handler: function() {
			request('getConnectServer.ajax?f=BSYS.0107.connect', {}, function(text) {
				Ext.Msg.alert('提示', Ext.decode(text).success ? '已重新初始化' : '初始化失败');
			});
		}},
		{text: '解锁任务', handler: function() {
			var rec = current();
			if (rec) Ext.Msg.confirm('确认', '释放节点 ' + rec.get('serverName') + ' 持有的任务锁?', function(b) {
				if (b == 'yes') request('deBlockServer.ajax?f=BSYS.0107', key(rec), function(text) {
					Ext.Msg.alert('提示', resultText[Ext.decode(text).result]);
				});
			});
		}},
		{text: '删除节点', handler: function() {
			var rec = current();
			if (rec) Ext.Msg.confirm('确认', '删除节点 ' + rec.get('serverName') + ' ?', function(b) {
				if (b == 'yes') request('deleteClusterReg.ajax?f=BSYS.0107', key(rec), function(text) {
					Ext.Msg.alert('提示', Ext.decode(text).result == 'success' ? '删除成功' : '删除失败');
				});
			});
		}},
		{text: '删除REQ连接配置', handler: function() {
			Ext.Msg.confirm('确认', '删除REQ连接服务器的配置记录?', function(b) {
				if (b == 'yes') request('deleteConnectServer.ajax?f=BSYS.0107.deleteConnectServer', {}, function(text) {
					Ext.Msg.alert('提示', '已删除 ' + text + ' 条');
				});
			});
		}},
		{text: '获取本节点内网IP', handler: function() {
			request('initConnectionServers.ajax?f=BSYS.0107.initConnectionServers', {}, function(text) {
				showOnlineLog(text);
			});
		}}
	]
});

Ext.create('Ext.container.Viewport', {layout: 'fit', items: grid});
