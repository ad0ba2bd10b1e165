// 机构变化确认
var bsysAdmin = '$bsysAdmin' == 'Y';
var ssId = '';
var F = '?f=BSYS.0421';

function listStore(url, fields, autoLoad) {
	return Ext.create('Ext.data.Store', {
		fields: fields,
		autoLoad: autoLoad,
		proxy: {type: 'ajax', url: url + F, reader: {type: 'json'}}
	});
}

function textResult(resp, okText) {
	var ok = resp.responseText == okText;
	Ext.Msg.alert('提示', ok ? '操作成功！' : '操作失败！');
	return ok;
}

function failure() {
	Ext.Msg.alert('提示', '请求失败！');
}

var newInstStore = listStore('newInstList.ajax', ['INST_ID', 'INST_NAME', 'PARENT_INST_ID'], bsysAdmin);
var ssStore = listStore('newInstbyBusAdminSS.ajax', ['SS_ID', 'SS_NAME', 'NEW_INST_COUNT'], true);
var instStore = listStore('instListBySSid.ajax', ['INST_ID', 'INST_NAME', 'PARENT_INST_ID'], false);
var relaStore = listStore('relationSearch.ajax', ['INST_ID', 'INST_NAME', 'PARENT_INST_ID', 'SUMMARY_TYPE_ID', 'SUMMARY_TYPE_NAME', 'TEXT'], false);
// 全部机构：上级机构的选择与显示
var allInstStore = listStore('getInst.ajax', ['INST_ID', 'INST_NAME'], true);
allInstStore.on('load', function () {
	allInstStore.insert(0, {INST_ID: 'ROOT', INST_NAME: '根节点'});
});

function instName(v) {
	var r = v ? allInstStore.findRecord('INST_ID', v, 0, false, true, true) : null;
	return r ? v + ' ' + r.get('INST_NAME') : v;
}

var treeStore = Ext.create('Ext.data.TreeStore', {
	proxy: {type: 'ajax', url: 'getTreeNodes.ajax?f=BSYS.0205'},
	root: {text: '汇总树', expanded: true, children: []},
	listeners: {
		// 新增机构的节点标上“新增”
		load: function (store, node) {
			node.cascadeBy(function (n) {
				if (n.get('iconCls') == 'icon-newbranch-bank') {
					n.set('text', n.get('text') + ' [新增]');
				}
			});
		}
	}
});

function loadTree(rec) {
	treeStore.getProxy().extraParams = {summaryTypeId: rec.get('SUMMARY_TYPE_ID'), ssId: ssId};
	tree.setTitle('汇总树 ' + rec.get('TEXT'));
	treeStore.setRootNode({text: rec.get('TEXT'), expanded: true});
}

function selectSs(id) {
	ssId = id;
	instStore.load({params: {ssId: ssId}});
	relaStore.load({params: {ssId: ssId}});
}

var newInstGrid = Ext.create('Ext.grid.Panel', {
	region: 'north',
	title: '核心系统新增机构',
	height: 200,
	split: true,
	hidden: !bsysAdmin,
	store: newInstStore,
	columns: [
		{text: '机构ID', dataIndex: 'INST_ID', width: 120},
		{text: '机构名称', dataIndex: 'INST_NAME', flex: 1},
		{text: '上级机构', dataIndex: 'PARENT_INST_ID', width: 120}
	],
	tbar: [{
		text: '导入机构',
		handler: function () {
			Ext.Msg.confirm('确认', '确定把核心系统新增的机构导入机构表吗？', function (btn) {
				if (btn != 'yes') {
					return;
				}
				Ext.Ajax.request({
					url: 'insertNewInst.ajax' + F,
					success: function (resp) {
						textResult(resp, '1');
						newInstStore.load();
						ssStore.load();
						allInstStore.load();
					},
					failure: failure
				});
			});
		}
	}, {
		text: '刷新',
		handler: function () {
			newInstStore.load();
		}
	}]
});

var ssGrid = Ext.create('Ext.grid.Panel', {
	region: 'west',
	title: '待确认的应用系统',
	width: 280,
	split: true,
	store: ssStore,
	columns: [
		{text: '系统ID', dataIndex: 'SS_ID', width: 70},
		{text: '系统名称', dataIndex: 'SS_NAME', flex: 1},
		{text: '新增机构数', dataIndex: 'NEW_INST_COUNT', width: 75}
	],
	tbar: [{
		text: '刷新',
		handler: function () {
			ssStore.load();
		}
	}, {
		text: '确认',
		handler: function () {
			if (!ssId) {
				Ext.Msg.alert('提示', '请选择应用系统！');
				return;
			}
			Ext.Msg.confirm('确认', '确认应用系统 ' + ssId + ' 的新增机构已处理完毕？', function (btn) {
				if (btn != 'yes') {
					return;
				}
				Ext.Ajax.request({
					url: 'vrifyInsets.ajax' + F,
					params: {ssId: ssId},
					success: function (resp) {
						if (textResult(resp, '1')) {
							ssStore.load();
							selectSs(ssId);
						}
					},
					failure: failure
				});
			});
		}
	}],
	listeners: {
		select: function (sm, rec) {
			selectSs(rec.get('SS_ID'));
		}
	}
});

var instGrid = Ext.create('Ext.grid.Panel', {
	title: '待确认机构',
	flex: 1,
	store: instStore,
	columns: [
		{text: '机构ID', dataIndex: 'INST_ID', width: 120},
		{text: '机构名称', dataIndex: 'INST_NAME', flex: 1},
		{text: '上级机构', dataIndex: 'PARENT_INST_ID', width: 200, renderer: instName}
	]
});

var relaGrid = Ext.create('Ext.grid.Panel', {
	title: '尚未建立的汇总关系（双击上级机构可修改）',
	flex: 1,
	store: relaStore,
	selModel: Ext.create('Ext.selection.CheckboxModel', {checkOnly: true}),
	plugins: [Ext.create('Ext.grid.plugin.CellEditing', {clicksToEdit: 2})],
	columns: [
		{text: '机构ID', dataIndex: 'INST_ID', width: 100},
		{text: '机构名称', dataIndex: 'INST_NAME', width: 150},
		{text: '汇总类型', dataIndex: 'TEXT', flex: 1},
		{text: '上级机构', dataIndex: 'PARENT_INST_ID', width: 200, renderer: instName,
			editor: {xtype: 'combo', store: allInstStore, queryMode: 'local', valueField: 'INST_ID',
				displayField: 'INST_NAME', forceSelection: true, anyMatch: true}}
	],
	tbar: [{
		text: '添加汇总关系',
		handler: function () {
			var recs = relaGrid.getSelectionModel().getSelection();
			if (recs.length == 0) {
				Ext.Msg.alert('提示', '请勾选要添加的汇总关系！');
				return;
			}
			var p = {summaryTypeId: [], subInstId: [], parentId: []};
			for (var i = 0; i < recs.length; i++) {
				if (!recs[i].get('PARENT_INST_ID')) {
					Ext.Msg.alert('提示', '机构 ' + recs[i].get('INST_ID') + ' 没有指定上级机构！');
					return;
				}
				p.summaryTypeId.push(recs[i].get('SUMMARY_TYPE_ID'));
				p.subInstId.push(recs[i].get('INST_ID'));
				p.parentId.push(recs[i].get('PARENT_INST_ID'));
			}
			Ext.Ajax.request({
				url: 'addNewInst.ajax' + F,
				params: p,
				success: function (resp) {
					textResult(resp, 'success');
					relaStore.load({params: {ssId: ssId}});
					if (treeStore.getProxy().extraParams.summaryTypeId) {
						treeStore.load();
					}
				},
				failure: failure
			});
		}
	}],
	listeners: {
		itemclick: function (view, rec) {
			loadTree(rec);
		}
	}
});

var tree = Ext.create('Ext.tree.Panel', {
	region: 'east',
	title: '汇总树（点击汇总关系查看）',
	width: 300,
	split: true,
	autoScroll: true,
	rootVisible: false,
	store: treeStore
});

Ext.create('Ext.container.Viewport', {
	layout: 'border',
	items: [newInstGrid, ssGrid, {
		region: 'center',
		xtype: 'container',
		layout: {type: 'vbox', align: 'stretch'},
		items: [instGrid, relaGrid]
	}, tree]
});
