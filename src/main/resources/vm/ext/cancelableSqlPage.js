// 可取消的SQL执行记录
var F = '?f=BSYS.0419';
// 执行状态字典（BSYS_SQL_EXE_STATUS）：代码 -> 名称
var statusMap = $sqlExeStatus;

var statusData = [];
Ext.Object.each(statusMap, function (k, v) {
	statusData.push({code: k, name: v});
});

function statusText(v) {
	return statusMap[v] || v;
}

var sqlStore = Ext.create('Ext.data.Store', {
	fields: ['tid', 'ssKey', 'exeSql', 'sqlDesc', 'ssId', 'createTime', 'createUser', 'startTime', 'endTime',
		'handlerHeart', 'execState', 'errorMsg', 'serverName'],
	pageSize: 20,
	proxy: {
		type: 'ajax',
		url: 'getCancelableSqlData.ajax' + F,
		reader: {type: 'json', root: 'cancelableSqlList', totalProperty: 'total'}
	}
});

function val(id) {
	var v = Ext.getCmp(id).getValue();
	return v ? v : '';
}

// 查询条件：f.<列名>:<操作符>
function query() {
	var from = val('csql_from'), to = val('csql_to');
	sqlStore.getProxy().extraParams = {
		'f.EXEC_STATE:eq': val('csql_state'),
		'f.SQL_DESC:like': val('csql_desc'),
		'f.CREATE_TIME:ge': from ? Ext.Date.format(from, 'Y-m-d') : '',
		'f.CREATE_TIME:lt': to ? Ext.Date.format(Ext.Date.add(to, Ext.Date.DAY, 1), 'Y-m-d') : ''
	};
	sqlStore.loadPage(1);
}

function selected() {
	return grid.getSelectionModel().getSelection();
}

function failure() {
	Ext.Msg.alert('提示', '请求失败！');
}

var testButton = $testButton;
Ext.apply(testButton, {
	handler: function () {
		var form = Ext.create('Ext.form.Panel', {
			bodyPadding: 10,
			border: false,
			defaults: {anchor: '100%', labelWidth: 50, allowBlank: false},
			items: [
				{xtype: 'textfield', name: 'desc', fieldLabel: '描述'},
				{xtype: 'textarea', name: 'sql', fieldLabel: 'SQL', height: 150}
			]
		});
		var win = Ext.create('Ext.window.Window', {
			title: '测试SQL（后台执行）',
			width: 520,
			modal: true,
			items: [form],
			buttons: [{
				text: '执行',
				handler: function () {
					if (!form.getForm().isValid()) {
						return;
					}
					form.getForm().submit({
						url: 'testCancelSql.ajax' + F,
						success: function (f, action) {
							Ext.Msg.alert('提示', action.result.msg);
							win.close();
							sqlStore.load();
						},
						failure: function (f, action) {
							Ext.Msg.alert('提示', action.result ? action.result.msg : '请求失败！');
						}
					});
				}
			}, {
				text: '关闭',
				handler: function () {
					win.close();
				}
			}]
		});
		win.show();
	}
});

var grid = Ext.create('Ext.grid.Panel', {
	title: 'SQL执行记录',
	store: sqlStore,
	selModel: Ext.create('Ext.selection.CheckboxModel'),
	columns: [
		{text: '描述', dataIndex: 'sqlDesc', width: 140},
		{text: 'SQL', dataIndex: 'exeSql', flex: 1, renderer: Ext.String.htmlEncode},
		{text: '状态', dataIndex: 'execState', width: 80, renderer: statusText},
		{text: '子系统', dataIndex: 'ssId', width: 60},
		{text: '标识', dataIndex: 'ssKey', width: 70},
		{text: '服务器', dataIndex: 'serverName', width: 90},
		{text: '创建人', dataIndex: 'createUser', width: 70},
		{text: '创建时间', dataIndex: 'createTime', width: 140},
		{text: '开始时间', dataIndex: 'startTime', width: 140},
		{text: '结束时间', dataIndex: 'endTime', width: 140},
		{text: '心跳', dataIndex: 'handlerHeart', width: 140},
		{text: '错误信息', dataIndex: 'errorMsg', width: 160, renderer: Ext.String.htmlEncode}
	],
	dockedItems: [{
		xtype: 'toolbar',
		dock: 'top',
		items: [
			{xtype: 'combo', id: 'csql_state', fieldLabel: '状态', labelWidth: 30, width: 140,
				store: Ext.create('Ext.data.Store', {fields: ['code', 'name'], data: statusData}),
				queryMode: 'local', valueField: 'code', displayField: 'name', editable: false},
			{xtype: 'textfield', id: 'csql_desc', fieldLabel: '描述', labelWidth: 30, width: 150},
			{xtype: 'datefield', id: 'csql_from', fieldLabel: '创建日期', labelWidth: 55, width: 160, format: 'Y-m-d'},
			{xtype: 'datefield', id: 'csql_to', fieldLabel: '至', labelWidth: 15, width: 120, format: 'Y-m-d'},
			{text: '查询', handler: query},
			{text: '重置', handler: function () {
				Ext.getCmp('csql_state').clearValue();
				Ext.getCmp('csql_desc').setValue('');
				Ext.getCmp('csql_from').setValue(null);
				Ext.getCmp('csql_to').setValue(null);
				query();
			}},
			'-',
			testButton,
			{text: '取消执行', handler: function () {
				var recs = selected();
				if (recs.length != 1) {
					Ext.Msg.alert('提示', '请选择一条正在执行的记录！');
					return;
				}
				Ext.Ajax.request({
					url: 'cancelOpreation.ajax' + F,
					params: {tid: recs[0].get('tid')},
					success: function (resp) {
						Ext.Msg.alert('提示', resp.responseText == 'true' ? '已取消！' : '取消失败（该SQL可能不在执行中）！');
						sqlStore.load();
					},
					failure: failure
				});
			}},
			{text: '删除记录', handler: function () {
				var recs = selected();
				if (recs.length == 0) {
					Ext.Msg.alert('提示', '请选择要删除的记录！');
					return;
				}
				Ext.Msg.confirm('确认', '确定删除选中的 ' + recs.length + ' 条记录吗？', function (btn) {
					if (btn != 'yes') {
						return;
					}
					var tids = [];
					Ext.each(recs, function (r) {
						tids.push(r.get('tid'));
					});
					Ext.Ajax.request({
						url: 'removeRecordByTid.ajax' + F,
						params: {tids: tids},
						success: function (resp) {
							Ext.Msg.alert('提示', resp.responseText == '1' ? '删除成功！' : '删除失败！');
							sqlStore.load();
						},
						failure: failure
					});
				});
			}}
		]
	}, {
		xtype: 'pagingtoolbar',
		dock: 'bottom',
		store: sqlStore,
		displayInfo: true
	}]
});

Ext.create('Ext.container.Viewport', {
	layout: 'fit',
	items: [grid]
});

query();
