// Socket服务管理 (StandardSocketServerController)
var serviceNames = [];
#foreach($s in $serviceNames)
serviceNames.push('$s.serviceName');
#end
var runStatus = [];
#foreach($k in $runStatusMap.keySet())
runStatus.push(['$k', '$runStatusMap.get($k)']);
#end
var clusterNames = [];
#foreach($c in $allCluster)
clusterNames.push('$c.serverName');
#end

function statusText(v) {
	for (var i = 0; i < runStatus.length; i++) {
		if (runStatus[i][0] == v) return runStatus[i][1];
	}
	return v;
}

var store = Ext.create('Ext.data.Store', {
	fields: ['serverName', 'serverHost', 'serverPort', 'clusterName', 'runStatus', 'freeTime', 'threadCount',
		'serverInfo', 'changeTime', 'changeUser', 'commandAnalysisService', 'protocolCodecFactory', 'v1', 'v2', 'v3'],
	pageSize: 20,
	proxy: {type: 'ajax', url: 'getSocketServerList.ajax?f=BSYS.0501',
		reader: {type: 'json', root: 'list', totalProperty: 'total'}},
	autoLoad: true
});

var clusterFilter = Ext.create('Ext.form.field.ComboBox', {fieldLabel: '节点', labelWidth: 30, width: 160, store: clusterNames});
var statusFilter = Ext.create('Ext.form.field.ComboBox', {fieldLabel: '状态', labelWidth: 30, width: 150, store: runStatus, editable: false});
var portFilter = Ext.create('Ext.form.field.Text', {fieldLabel: '端口', labelWidth: 30, width: 110});

function search() {
	store.getProxy().extraParams = {'f.CLUSTER_NAME:eq': clusterFilter.getValue() || '',
		'f.RUN_STATUS:eq': statusFilter.getValue() || '', 'f.SERVER_PORT:eq': portFilter.getValue()};
	store.loadPage(1);
}

function request(url, params) {
	Ext.Ajax.request({url: url, params: params, success: function(resp) {
		var r = Ext.decode(resp.responseText);
		Ext.Msg.alert('提示', r.msg);
		win.hide();
		store.load();
	}});
}

var form = Ext.create('Ext.form.Panel', {
	bodyPadding: 10,
	defaults: {anchor: '100%', labelWidth: 110},
	items: [
		{xtype: 'hidden', name: 'serverName'},
		{xtype: 'textfield', name: 'serverHost', fieldLabel: '主机'},
		{xtype: 'textfield', name: 'serverPort', fieldLabel: '端口', allowBlank: false},
		{xtype: 'combo', name: 'clusterName', fieldLabel: '运行节点', store: clusterNames, allowBlank: false},
		{xtype: 'combo', name: 'commandAnalysisService', fieldLabel: '报文解析服务', store: serviceNames, allowBlank: false},
		{xtype: 'numberfield', name: 'threadCount', fieldLabel: '线程数', allowDecimals: false, minValue: 1, allowBlank: false},
		{xtype: 'numberfield', name: 'freeTime', fieldLabel: '空闲时间(秒)', allowDecimals: false, minValue: 1, allowBlank: false},
		{xtype: 'textfield', name: 'protocolCodecFactory', fieldLabel: '编解码器(空为文本行)'},
		{xtype: 'textfield', name: 'v1', fieldLabel: '解码分隔符'},
		{xtype: 'textfield', name: 'v2', fieldLabel: '编码分隔符'},
		{xtype: 'textfield', name: 'v3', fieldLabel: '字符集(默认UTF-8)'},
		{xtype: 'textareafield', name: 'serverInfo', fieldLabel: '说明'}
	]
});

var win = Ext.create('Ext.window.Window', {
	title: 'Socket服务', width: 460, modal: true, closeAction: 'hide', layout: 'fit', items: form,
	buttons: [{text: '保存', handler: function() {
		if (!form.getForm().isValid()) return;
		request(win.isAdd ? 'addSocketServer.ajax?f=BSYS.0501' : 'modifySocketServer.ajax?f=BSYS.0501', form.getForm().getValues());
	}}, {text: '取消', handler: function() { win.hide(); }}]
});

function openWin(rec) {
	win.isAdd = !rec;
	form.getForm().reset();
	if (rec) form.getForm().loadRecord(rec);
	win.show();
}

function selectedName() {
	var rec = grid.getSelectionModel().getSelection()[0];
	if (!rec) Ext.Msg.alert('提示', '请选择一个服务');
	return rec ? rec.get('serverName') : null;
}

function startStop(url) {
	var name = selectedName();
	if (name) Ext.Ajax.request({url: url, params: {serverName: name}, success: function(resp) {
		var r = Ext.decode(resp.responseText);
		Ext.Msg.alert('提示', r.message || (r.success ? '成功' : '失败'));
		store.load();
	}});
}

var grid = Ext.create('Ext.grid.Panel', {
	store: store,
	columns: [
		{text: '服务名', dataIndex: 'serverName', width: 240},
		{text: '主机', dataIndex: 'serverHost', width: 110},
		{text: '端口', dataIndex: 'serverPort', width: 60},
		{text: '运行节点', dataIndex: 'clusterName', width: 110},
		{text: '状态', dataIndex: 'runStatus', width: 90, renderer: statusText},
		{text: '报文解析服务', dataIndex: 'commandAnalysisService', width: 150},
		{text: '线程数', dataIndex: 'threadCount', width: 60},
		{text: '空闲时间', dataIndex: 'freeTime', width: 70},
		{text: '编解码器', dataIndex: 'protocolCodecFactory', width: 80},
		{text: '解码分隔符', dataIndex: 'v1', width: 80},
		{text: '编码分隔符', dataIndex: 'v2', width: 80},
		{text: '字符集', dataIndex: 'v3', width: 70},
		{text: '说明', dataIndex: 'serverInfo', flex: 1},
		{text: '修改时间', dataIndex: 'changeTime', width: 140},
		{text: '修改人', dataIndex: 'changeUser', width: 80}
	],
	tbar: [clusterFilter, statusFilter, portFilter, {text: '查询', handler: search}, '-',
		{text: '新增', handler: function() { openWin(null); }},
		{text: '修改', handler: function() {
			var rec = grid.getSelectionModel().getSelection()[0];
			if (rec) openWin(rec); else Ext.Msg.alert('提示', '请选择一个服务');
		}},
		{text: '删除', handler: function() {
			var name = selectedName();
			if (name) Ext.Msg.confirm('确认', '删除该服务?', function(b) {
				if (b == 'yes') request('deleteSocketServer.ajax?f=BSYS.0501', {serverName: name});
			});
		}}, '-',
		{text: '启动', handler: function() { startStop('startSocketServer.do?f=BSYS.0501'); }},
		{text: '停止', handler: function() { startStop('stopSocketServer.do?f=BSYS.0501'); }}
	],
	bbar: Ext.create('Ext.toolbar.Paging', {store: store, displayInfo: true})
});

Ext.create('Ext.container.Viewport', {layout: 'fit', items: grid});
