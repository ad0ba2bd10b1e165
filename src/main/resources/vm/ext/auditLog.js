// 审计日志
var ALL = '__ALL__';
var pageSsId = '$ssId';
var hiddenSs = $hiddenSs;
// 各请求带上本页的 f 值（本页按 f=*.0406 映射）
var F = '?f=' + encodeURIComponent(Ext.Object.fromQueryString(location.search.substring(1)).f || 'BSYS.0406');

var logStore = Ext.create('Ext.data.Store', {
	fields: ['SS_ID', 'OPER_TYPE', 'OPER_OBJECT', 'OPER_OBJECT_KEY', 'OPER_CONTENT', 'OPER_USER', 'OPER_DATE_TIME'],
	pageSize: 20,
	proxy: {
		type: 'ajax',
		url: 'getAuditLogList.ajax' + F,
		reader: {type: 'json', root: 'auditLogList', totalProperty: 'auditLogCount'}
	}
});

var ssStore = Ext.create('Ext.data.Store', {
	fields: ['SS_ID', 'SS_NAME'],
	autoLoad: !hiddenSs,
	proxy: {type: 'ajax', url: 'getSubSystems.ajax?f=BSYS.0420', reader: {type: 'json'}},
	listeners: {
		load: function (store) {
			store.insert(0, {SS_ID: ALL, SS_NAME: '全部'});
		}
	}
});

function val(id) {
	var v = Ext.getCmp(id).getValue();
	return v ? v : '';
}

// 查询条件：f.<列名>:<操作符>（不给日期时后台只查当天）
function filters() {
	var from = val('audit_from'), to = val('audit_to');
	return {
		'f.oper_type:like': val('audit_type'),
		'f.oper_object:like': val('audit_object'),
		'f.oper_user:like': val('audit_user'),
		'f.oper_date_time:ge': from ? Ext.Date.format(from, 'Y-m-d') : '',
		'f.oper_date_time:lt': to ? Ext.Date.format(Ext.Date.add(to, Ext.Date.DAY, 1), 'Y-m-d') : ''
	};
}

function ssValue() {
	return hiddenSs ? pageSsId : (val('audit_ss') || ALL);
}

function query() {
	var p = filters(), ss = ssValue();
	// 列表的 SQL 没有表别名，子系统条件用 f.ss_id:eq
	p['f.ss_id:eq'] = ss == ALL ? '' : ss;
	logStore.getProxy().extraParams = p;
	logStore.loadPage(1);
}

function exportExcel() {
	var p = filters();
	p.ssId = ssValue();
	var url = 'exportAuditLogExcel.do' + F + '&' + Ext.Object.toQueryString(p);
	var frame = Ext.get('auditLog_download');
	if (!frame) {
		frame = Ext.getBody().createChild({tag: 'iframe', id: 'auditLog_download', style: 'display:none'});
	}
	frame.dom.src = url;
}

var grid = Ext.create('Ext.grid.Panel', {
	title: '审计日志',
	store: logStore,
	columns: [
		{xtype: 'rownumberer', width: 40},
		{text: '子系统', dataIndex: 'SS_ID', width: 70},
		{text: '操作类型', dataIndex: 'OPER_TYPE', width: 90},
		{text: '操作对象', dataIndex: 'OPER_OBJECT', width: 120},
		{text: '对象主键', dataIndex: 'OPER_OBJECT_KEY', width: 120},
		{text: '内容', dataIndex: 'OPER_CONTENT', flex: 1, renderer: Ext.String.htmlEncode},
		{text: '操作员', dataIndex: 'OPER_USER', width: 90},
		{text: '操作时间', dataIndex: 'OPER_DATE_TIME', width: 140}
	],
	dockedItems: [{
		xtype: 'toolbar',
		dock: 'top',
		items: [
			{xtype: 'combo', id: 'audit_ss', fieldLabel: '子系统', labelWidth: 45, width: 170, hidden: hiddenSs,
				store: ssStore, queryMode: 'local', valueField: 'SS_ID', displayField: 'SS_NAME', editable: false},
			{xtype: 'textfield', id: 'audit_type', fieldLabel: '操作类型', labelWidth: 55, width: 150},
			{xtype: 'textfield', id: 'audit_object', fieldLabel: '操作对象', labelWidth: 55, width: 150},
			{xtype: 'textfield', id: 'audit_user', fieldLabel: '操作员', labelWidth: 45, width: 130},
			{xtype: 'datefield', id: 'audit_from', fieldLabel: '日期', labelWidth: 30, width: 135, format: 'Y-m-d', value: new Date()},
			{xtype: 'datefield', id: 'audit_to', fieldLabel: '至', labelWidth: 15, width: 120, format: 'Y-m-d', value: new Date()},
			{text: '查询', handler: query},
			{text: '导出Excel', handler: exportExcel}
		]
	}, {
		xtype: 'pagingtoolbar',
		dock: 'bottom',
		store: logStore,
		displayInfo: true
	}]
});

Ext.create('Ext.container.Viewport', {
	layout: 'fit',
	items: [grid]
});

query();
