// 元数据定义扩展：列表与删除
var store = Ext.create('Ext.data.Store', {
	fields: ['OBJ_ID', 'OBJ_NAME', 'OBJ_TYPE', 'SS_ID', 'DEFINE_TIME'],
	pageSize: 20,
	proxy: {
		type: 'ajax',
		url: 'getMetaDefineEx.ajax?f=BSYS.0407',
		reader: {type: 'json', root: 'rows', totalProperty: 'total'}
	}
});

function afterDelete(resp) {
	Ext.Msg.alert('提示', '已删除 ' + resp.responseText + ' 条记录。');
	store.loadPage(1);
}

function failure() {
	Ext.Msg.alert('提示', '请求失败！');
}

var delButton = $buttonModel;
Ext.apply(delButton, {
	handler: function () {
		var recs = grid.getSelectionModel().getSelection();
		if (recs.length == 0) {
			Ext.Msg.alert('提示', '请选择要删除的记录！');
			return;
		}
		Ext.Msg.confirm('确认', '确定删除选中的 ' + recs.length + ' 条记录吗？', function (btn) {
			if (btn != 'yes') {
				return;
			}
			var ids = [];
			Ext.each(recs, function (r) {
				ids.push(r.get('OBJ_ID'));
			});
			Ext.Ajax.request({
				url: 'deleteObjIds.ajax?f=BSYS.0407.deleteObjIds',
				params: {objIds: ids},
				success: afterDelete,
				failure: failure
			});
		});
	}
});

var grid = Ext.create('Ext.grid.Panel', {
	title: '元数据定义扩展',
	store: store,
	selModel: Ext.create('Ext.selection.CheckboxModel'),
	columns: [
		{xtype: 'rownumberer', width: 40},
		{text: '对象ID', dataIndex: 'OBJ_ID', width: 200},
		{text: '对象名称', dataIndex: 'OBJ_NAME', flex: 1},
		{text: '对象类型', dataIndex: 'OBJ_TYPE', width: 100},
		{text: '子系统', dataIndex: 'SS_ID', width: 80},
		{text: '定义时间', dataIndex: 'DEFINE_TIME', width: 140}
	],
	tbar: [delButton, {
		text: '全部删除',
		handler: function () {
			Ext.Msg.confirm('确认', '确定删除全部记录吗？', function (btn) {
				if (btn != 'yes') {
					return;
				}
				Ext.Ajax.request({
					url: 'deleteAllObjIds.ajax?f=BSYS.0407.deleteAllObjIds',
					success: afterDelete,
					failure: failure
				});
			});
		}
	}],
	bbar: {xtype: 'pagingtoolbar', store: store, displayInfo: true}
});

Ext.create('Ext.container.Viewport', {
	layout: 'fit',
	items: [grid]
});

store.load();
