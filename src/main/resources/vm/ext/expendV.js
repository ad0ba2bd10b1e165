// 扩展字段说明（jes_v_desc）查询
var F = '?f=BSYS.0420';

var vStore = Ext.create('Ext.data.Store', {
	fields: ['ssId', 'tableId', 'columnId', 'depict'],
	pageSize: 20,
	proxy: {
		type: 'ajax',
		url: 'selectExpendVMsg.ajax' + F,
		reader: {type: 'json', root: 'VMessageList', totalProperty: 'total'}
	}
});

var ssStore = Ext.create('Ext.data.Store', {
	fields: ['SS_ID', 'SS_NAME'],
	autoLoad: true,
	proxy: {type: 'ajax', url: 'getSubSystems.ajax' + F, reader: {type: 'json'}}
});

function val(id) {
	return Ext.getCmp(id).getValue() || '';
}

// 查询条件：f.<列名>:<操作符>
function query() {
	vStore.getProxy().extraParams = {
		'f.SS_ID:eq': val('expendV_ss'),
		'f.TABLE_ID:like': val('expendV_table'),
		'f.COLUMN_ID:like': val('expendV_column'),
		'f.DEPICT:like': val('expendV_depict')
	};
	vStore.loadPage(1);
}

var grid = Ext.create('Ext.grid.Panel', {
	title: '扩展字段说明',
	store: vStore,
	columns: [
		{xtype: 'rownumberer', width: 40},
		{text: '子系统', dataIndex: 'ssId', width: 100},
		{text: '表名', dataIndex: 'tableId', width: 200},
		{text: '字段名', dataIndex: 'columnId', width: 160},
		{text: '说明', dataIndex: 'depict', flex: 1}
	],
	dockedItems: [{
		xtype: 'toolbar',
		dock: 'top',
		items: [
			{xtype: 'combo', id: 'expendV_ss', fieldLabel: '子系统', labelWidth: 45, width: 180,
				store: ssStore, queryMode: 'local', valueField: 'SS_ID', displayField: 'SS_NAME', editable: false},
			{xtype: 'textfield', id: 'expendV_table', fieldLabel: '表名', labelWidth: 30, width: 150},
			{xtype: 'textfield', id: 'expendV_column', fieldLabel: '字段名', labelWidth: 45, width: 150},
			{xtype: 'textfield', id: 'expendV_depict', fieldLabel: '说明', labelWidth: 30, width: 150},
			{text: '查询', handler: query},
			{text: '重置', handler: function () {
				Ext.getCmp('expendV_ss').clearValue();
				Ext.getCmp('expendV_table').setValue('');
				Ext.getCmp('expendV_column').setValue('');
				Ext.getCmp('expendV_depict').setValue('');
				query();
			}}
		]
	}, {
		xtype: 'pagingtoolbar',
		dock: 'bottom',
		store: vStore,
		displayInfo: true
	}]
});

Ext.create('Ext.container.Viewport', {
	layout: 'fit',
	items: [grid]
});

query();
