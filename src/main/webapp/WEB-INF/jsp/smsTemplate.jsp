<%@ page language="java" contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" isELIgnored="false"%>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>短信模板设置</title>
<link rel="stylesheet" type="text/css" href="<%=request.getContextPath()%>/webjars/extjs/4.2.1.883/resources/css/ext-all.css">
<script type="text/javascript" src="<%=request.getContextPath()%>/webjars/extjs/4.2.1.883/ext-all.js"></script>
<script type="text/javascript">
var userId = '${userId}';
var instId = '${instId}';
var ssId = '${param.ssId}';

Ext.onReady(function () {
	var F = '?f=BSYS.0203';

	var tplStore = Ext.create('Ext.data.Store', {
		fields: ['smsTemplateId', 'smsTemplateName', 'smsTemplateMsg', 'createUser', 'createTime'],
		pageSize: 20,
		proxy: {
			type: 'ajax',
			url: 'querySmsTemplate.ajax' + F,
			reader: {type: 'json', root: 'smsTemplateList', totalProperty: 'total'}
		}
	});

	// 模板的接收用户
	function userStore() {
		return Ext.create('Ext.data.Store', {
			fields: ['USER_ID', 'USER_CNAME', 'MOBILE'],
			proxy: {
				type: 'ajax',
				url: 'querySmsTemplateId.ajax' + F,
				reader: {type: 'json', root: 'userList'}
			}
		});
	}
	var tplUserStore = userStore();

	function loadUsers(store, templateId) {
		store.load({params: {smsTemplateId: templateId}});
	}

	function query() {
		tplStore.getProxy().extraParams = {smsTemplate: Ext.getCmp('sms_query').getValue()};
		tplStore.loadPage(1);
		tplUserStore.removeAll();
	}

	// 新增/修改窗口
	function openWin(rec) {
		var isNew = !rec;
		var editUserStore = userStore();
		var searchStore = Ext.create('Ext.data.Store', {
			fields: ['USER_ID', 'USER_CNAME', 'USER_ID_CNAME', 'MOBILE'],
			proxy: {
				type: 'ajax',
				url: 'searchUsers.ajax?f=BSYS.0408.searchUsers',
				reader: {type: 'json'}
			}
		});
		var form = Ext.create('Ext.form.Panel', {
			region: 'north',
			height: 175,
			border: false,
			bodyPadding: 10,
			defaults: {anchor: '100%', labelWidth: 70, allowBlank: false},
			items: [
				{xtype: 'textfield', name: 'smsTemplateId', fieldLabel: '模板ID', readOnly: !isNew},
				{xtype: 'textfield', name: 'smsTemplateName', fieldLabel: '模板名称'},
				{xtype: 'textarea', name: 'smsTemplateMsg', fieldLabel: '短信内容', height: 80}
			]
		});
		var userGrid = Ext.create('Ext.grid.Panel', {
			region: 'center',
			title: '接收用户',
			store: editUserStore,
			selModel: Ext.create('Ext.selection.CheckboxModel'),
			columns: [
				{text: '用户ID', dataIndex: 'USER_ID', width: 120},
				{text: '用户名', dataIndex: 'USER_CNAME', width: 120},
				{text: '手机号', dataIndex: 'MOBILE', flex: 1}
			],
			tbar: [
				{xtype: 'combo', fieldLabel: '添加用户', labelWidth: 60, width: 260,
					store: searchStore, queryMode: 'remote', queryParam: 'query', minChars: 1,
					hideTrigger: true, valueField: 'USER_ID', displayField: 'USER_ID_CNAME',
					emptyText: '输入用户ID或姓名',
					listeners: {
						select: function (combo, recs) {
							var r = recs[0];
							if (editUserStore.findExact('USER_ID', r.get('USER_ID')) < 0) {
								editUserStore.add({USER_ID: r.get('USER_ID'), USER_CNAME: r.get('USER_CNAME'), MOBILE: r.get('MOBILE')});
							}
							combo.clearValue();
						}
					}},
				{text: '移除用户', handler: function () {
					editUserStore.remove(userGrid.getSelectionModel().getSelection());
				}}
			]
		});
		var win = Ext.create('Ext.window.Window', {
			title: isNew ? '新增短信模板' : '修改短信模板',
			width: 560,
			height: 480,
			modal: true,
			layout: 'border',
			items: [form, userGrid],
			buttons: [{
				text: '保存',
				handler: function () {
					if (!form.getForm().isValid()) {
						return;
					}
					if (editUserStore.getCount() == 0) {
						Ext.Msg.alert('提示', '请至少添加一个接收用户！');
						return;
					}
					var ids = [];
					editUserStore.each(function (r) {
						ids.push(r.get('USER_ID'));
					});
					Ext.Ajax.request({
						url: 'sendSmsTemplate.ajax' + F,
						params: Ext.apply(form.getForm().getValues(), {
							ssId: ssId,
							userStr: ids.join(','),
							userStrType: isNew ? 'save' : 'update'
						}),
						success: function (resp) {
							var result = Ext.decode(resp.responseText);
							Ext.Msg.alert('提示', result.msg);
							if (result.success) {
								win.close();
								tplStore.load();
								tplUserStore.removeAll();
							}
						},
						failure: function () {
							Ext.Msg.alert('提示', '请求失败！');
						}
					});
				}
			}, {
				text: '取消',
				handler: function () {
					win.close();
				}
			}]
		});
		if (!isNew) {
			form.getForm().loadRecord(rec);
			loadUsers(editUserStore, rec.get('smsTemplateId'));
		}
		win.show();
	}

	function selected() {
		return grid.getSelectionModel().getSelection();
	}

	var grid = Ext.create('Ext.grid.Panel', {
		region: 'center',
		title: '短信模板',
		store: tplStore,
		selModel: Ext.create('Ext.selection.CheckboxModel'),
		columns: [
			{text: '模板ID', dataIndex: 'smsTemplateId', width: 120},
			{text: '模板名称', dataIndex: 'smsTemplateName', width: 160},
			{text: '短信内容', dataIndex: 'smsTemplateMsg', flex: 1},
			{text: '创建人', dataIndex: 'createUser', width: 100},
			{text: '创建日期', dataIndex: 'createTime', width: 100}
		],
		tbar: [
			{xtype: 'textfield', id: 'sms_query', fieldLabel: '模板ID/名称', labelWidth: 75, width: 220},
			{text: '查询', handler: query},
			'-',
			{text: '新增', handler: function () {
				openWin(null);
			}},
			{text: '修改', handler: function () {
				var recs = selected();
				if (recs.length != 1) {
					Ext.Msg.alert('提示', '请选择一个模板！');
					return;
				}
				openWin(recs[0]);
			}},
			{text: '删除', handler: function () {
				var recs = selected();
				if (recs.length == 0) {
					Ext.Msg.alert('提示', '请选择要删除的模板！');
					return;
				}
				Ext.Msg.confirm('确认', '确定删除选中的 ' + recs.length + ' 个模板吗？', function (btn) {
					if (btn != 'yes') {
						return;
					}
					var ids = [];
					Ext.each(recs, function (r) {
						ids.push(r.get('smsTemplateId'));
					});
					Ext.Ajax.request({
						url: 'deleteSmsTemplate.ajax' + F,
						params: {templateId: ids.join(',')},
						success: function (resp) {
							Ext.Msg.alert('提示', resp.responseText == 'success' ? '删除成功！' : '删除失败！');
							tplStore.load();
							tplUserStore.removeAll();
						},
						failure: function () {
							Ext.Msg.alert('提示', '请求失败！');
						}
					});
				});
			}},
			'->',
			'当前用户：' + Ext.String.htmlEncode(userId) + '  机构：' + Ext.String.htmlEncode(instId)
		],
		bbar: {xtype: 'pagingtoolbar', store: tplStore, displayInfo: true},
		listeners: {
			itemclick: function (view, rec) {
				loadUsers(tplUserStore, rec.get('smsTemplateId'));
			}
		}
	});

	var userGrid = Ext.create('Ext.grid.Panel', {
		region: 'east',
		title: '模板接收用户',
		width: 380,
		split: true,
		store: tplUserStore,
		columns: [
			{text: '用户ID', dataIndex: 'USER_ID', width: 110},
			{text: '用户名', dataIndex: 'USER_CNAME', width: 110},
			{text: '手机号', dataIndex: 'MOBILE', flex: 1}
		]
	});

	Ext.create('Ext.container.Viewport', {
		layout: 'border',
		items: [grid, userGrid]
	});

	query();
});
</script>
</head>
<body>
</body>
</html>
