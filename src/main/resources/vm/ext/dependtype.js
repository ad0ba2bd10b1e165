// 依赖类型维护 (DependTypeController)
// 服务端出错(如新增已有的依赖类型)时提示, 否则页面毫无反应
Ext.Ajax.on('requestexception', function(conn, resp) { Ext.Msg.alert('提示', '请求失败: ' + resp.status); });
var store = Ext.create('Ext.data.Store', {
	fields: ['dependType', 'dependSql', 'flagIdSql', 'dependLevel'],
	proxy: {type: 'ajax', url: 'dependTypeList.ajax?f=BSYS.0412.dependTypeList', reader: {type: 'json'}},
	autoLoad: true
});

function send(url, params) {
	Ext.Ajax.request({url: url, params: params, success: function(resp) {
		var r = Ext.decode(resp.responseText);
		if (r.success) {
			win.hide();
			store.load();
		} else {
			Ext.Msg.alert('提示', r.msg || '操作失败');
		}
	}});
}

var form = Ext.create('Ext.form.Panel', {
	bodyPadding: 10,
	defaults: {anchor: '100%', labelWidth: 90},
	items: [
		{xtype: 'textfield', name: 'dependType', fieldLabel: '依赖类型', allowBlank: false},
		{xtype: 'textareafield', name: 'dependSql', fieldLabel: '依赖SQL', height: 90},
		{xtype: 'textareafield', name: 'flagIdSql', fieldLabel: '标志ID SQL', height: 90},
		{xtype: 'numberfield', name: 'dependLevel', fieldLabel: '依赖级别', allowDecimals: false}
	]
});

var win = Ext.create('Ext.window.Window', {
	title: '依赖类型', width: 520, modal: true, closeAction: 'hide', layout: 'fit', items: form,
	buttons: [{text: '保存', handler: function() {
		if (!form.getForm().isValid()) return;
		send(win.isAdd ? 'addDependType.ajax?f=BSYS.0412.addDependType' : 'updateDependType.ajax?f=BSYS.0412.updateDependType',
			form.getForm().getValues());
	}}, {text: '取消', handler: function() { win.hide(); }}]
});

function openWin(rec) {
	win.isAdd = !rec;
	form.getForm().reset();
	if (rec) form.getForm().loadRecord(rec);
	form.getForm().findField('dependType').setReadOnly(!!rec);
	win.show();
}

var grid = Ext.create('Ext.grid.Panel', {
	store: store,
	columns: [
		{text: '依赖类型', dataIndex: 'dependType', width: 150},
		{text: '依赖SQL', dataIndex: 'dependSql', flex: 1},
		{text: '标志ID SQL', dataIndex: 'flagIdSql', flex: 1},
		{text: '依赖级别', dataIndex: 'dependLevel', width: 80}
	],
	tbar: [
		{text: '刷新', handler: function() { store.load(); }},
		{text: '新增', handler: function() { openWin(null); }},
		{text: '修改', handler: function() {
			var rec = grid.getSelectionModel().getSelection()[0];
			if (rec) openWin(rec); else Ext.Msg.alert('提示', '请选择一条记录');
		}},
		{text: '删除', handler: function() {
			var rec = grid.getSelectionModel().getSelection()[0];
			if (!rec) { Ext.Msg.alert('提示', '请选择一条记录'); return; }
			Ext.Msg.confirm('确认', '删除依赖类型 ' + rec.get('dependType') + ' ?', function(b) {
				if (b == 'yes') send('delDependType.ajax?f=BSYS.0412.delDependType', {id: rec.get('dependType')});
			});
		}}
	]
});

Ext.create('Ext.container.Viewport', {layout: 'fit', items: grid});
