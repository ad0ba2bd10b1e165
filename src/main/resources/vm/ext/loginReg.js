// 在线用户管理
var userStore = Ext.create('Ext.data.Store', {
	fields: ['LOGIN_ID', 'USER_ID', 'USER_CNAME', 'DEPART_NAME', 'INST_NAME', 'LOGIN_IP', 'LOGIN_TIME'],
	pageSize: 20,
	proxy: {
		type: 'ajax',
		url: 'getOnlineUser.ajax?f=BSYS.0408.getOnlineUser',
		reader: {type: 'json', root: 'loginRegs', totalProperty: 'loginRegCount'}
	}
});

var departStore = Ext.create('Ext.data.Store', {
	fields: ['DEPART_ID', 'DEPART_NAME'],
	autoLoad: true,
	proxy: {
		type: 'ajax',
		url: 'listDepart.ajax?f=BSYS.0408.listDepart',
		reader: {type: 'json', root: 'listDepart'}
	}
});

var searchUserStore = Ext.create('Ext.data.Store', {
	fields: ['USER_ID', 'USER_CNAME', 'USER_ID_CNAME'],
	proxy: {
		type: 'ajax',
		url: 'searchUsers.ajax?f=BSYS.0408.searchUsers',
		reader: {type: 'json'}
	}
});

var instId = '';

var instTree = Ext.create('Ext.tree.Panel', {
	region: 'west',
	title: '机构',
	width: 240,
	split: true,
	autoScroll: true,
	rootVisible: false,
	store: Ext.create('Ext.data.TreeStore', {
		proxy: {type: 'ajax', url: 'getInstsTree.ajax?f=BSYS.0408.getInstsTree'},
		root: {text: '机构', expanded: true}
	}),
	listeners: {
		select: function (sm, node) {
			instId = node.getId();
			Ext.getCmp('loginReg_inst').setValue(node.get('text'));
			query();
		}
	}
});

function query() {
	userStore.getProxy().extraParams = {
		'f.u.USER_CNAME:like': Ext.getCmp('loginReg_name').getValue() || '',
		'f.d.DEPART_ID:eq': Ext.getCmp('loginReg_depart').getValue() || '',
		'f.inst.INST_ID:eq': instId
	};
	userStore.loadPage(1);
}

function offline() {
	var recs = grid.getSelectionModel().getSelection();
	if (recs.length == 0) {
		Ext.Msg.alert('提示', '请选择要下线的用户！');
		return;
	}
	Ext.Msg.confirm('确认', '确定强制选中的 ' + recs.length + ' 个用户下线吗？', function (btn) {
		if (btn != 'yes') {
			return;
		}
		var ids = [];
		Ext.each(recs, function (r) {
			ids.push(r.get('LOGIN_ID'));
		});
		var one = ids.length == 1;
		Ext.Ajax.request({
			url: one ? 'offline.ajax?f=BSYS.0408.offline' : 'offlineMult.ajax?f=BSYS.0408.offlineMult',
			params: one ? {loginId: ids[0]} : {loginIds: ids.join(',')},
			success: function (resp) {
				var text = resp.responseText;
				if (text.indexOf('true') >= 0 || text.indexOf('success') >= 0) {
					Ext.Msg.alert('提示', '已强制下线！');
				} else {
					Ext.Msg.alert('提示', '下线失败！');
				}
				userStore.load();
			},
			failure: function () {
				Ext.Msg.alert('提示', '请求失败！');
			}
		});
	});
}

var grid = Ext.create('Ext.grid.Panel', {
	region: 'center',
	title: '在线用户',
	store: userStore,
	selModel: Ext.create('Ext.selection.CheckboxModel'),
	columns: [
		{xtype: 'rownumberer', width: 40},
		{text: '用户ID', dataIndex: 'USER_ID', width: 120},
		{text: '用户名', dataIndex: 'USER_CNAME', width: 120},
		{text: '部门', dataIndex: 'DEPART_NAME', width: 140},
		{text: '机构', dataIndex: 'INST_NAME', width: 160},
		{text: '登录IP', dataIndex: 'LOGIN_IP', width: 120},
		{text: '登录时间', dataIndex: 'LOGIN_TIME', width: 150},
		{text: '登录标识', dataIndex: 'LOGIN_ID', flex: 1}
	],
	dockedItems: [{
		xtype: 'toolbar',
		dock: 'top',
		items: [
			{xtype: 'textfield', id: 'loginReg_name', fieldLabel: '用户名', labelWidth: 45, width: 150},
			{xtype: 'combo', id: 'loginReg_depart', fieldLabel: '部门', labelWidth: 35, width: 180,
				store: departStore, queryMode: 'local', valueField: 'DEPART_ID', displayField: 'DEPART_NAME',
				editable: false},
			{xtype: 'textfield', id: 'loginReg_inst', fieldLabel: '机构', labelWidth: 35, width: 180,
				readOnly: true, emptyText: '在左侧机构树中选择'},
			{text: '查询', handler: query},
			{text: '重置', handler: function () {
				Ext.getCmp('loginReg_name').setValue('');
				Ext.getCmp('loginReg_depart').clearValue();
				Ext.getCmp('loginReg_inst').setValue('');
				instTree.getSelectionModel().deselectAll();
				instId = '';
				query();
			}},
			'-',
			{xtype: 'combo', fieldLabel: '用户查找', labelWidth: 60, width: 240,
				store: searchUserStore, queryMode: 'remote', queryParam: 'query', minChars: 1,
				hideTrigger: true, valueField: 'USER_CNAME', displayField: 'USER_ID_CNAME',
				emptyText: '输入用户ID或姓名',
				listeners: {
					select: function (combo, recs) {
						Ext.getCmp('loginReg_name').setValue(recs[0].get('USER_CNAME'));
						query();
					}
				}},
			'-',
			{text: '强制下线', handler: offline}
		]
	}, {
		xtype: 'pagingtoolbar',
		dock: 'bottom',
		store: userStore,
		displayInfo: true
	}]
});

Ext.create('Ext.container.Viewport', {
	layout: 'border',
	items: [instTree, grid]
});

query();
