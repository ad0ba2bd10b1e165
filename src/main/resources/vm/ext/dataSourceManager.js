// 数据源管理 (DataSourceController)
var ssIds = [];
#foreach($s in $subsystemSsId)
ssIds.push('$s.SSID');
#end

var dsStore = Ext.create('Ext.data.Store', {
	fields: ['ssId', 'dsName', 'dsType', 'driverName', 'nameOrUrl', 'jdbcUsername', 'jdbcPassword', 'enable',
		'validTable', 'initialSize', 'maxActive', 'maxWait'],
	proxy: {type: 'ajax', url: 'listDataSource.ajax?f=BSYS.0404', reader: {type: 'json', root: 'listDataSource'}},
	autoLoad: true
});

// 连接参数: 库中的密码是加密的, 后台解密
function conn(rec) {
	return {driverName: rec.get('driverName'), nameOrUrl: rec.get('nameOrUrl'), jdbcUsername: rec.get('jdbcUsername'),
		jdbcPassword: rec.get('jdbcPassword'), dsType: rec.get('dsType')};
}

function selected() {
	return dsGrid.getSelectionModel().getSelection();
}

function current() {
	var rec = selected()[0];
	if (!rec) Ext.Msg.alert('提示', '请先选择一个数据源');
	return rec;
}

function request(url, params, fn) {
	Ext.Ajax.request({url: url, params: params, success: function(resp) { fn(resp.responseText); }});
}

function download(url, params) {
	Ext.getDom('downloadFrame').src = url + '&' + Ext.Object.toQueryString(params);
}

// ---------- 新增/修改 ----------
var dsForm = Ext.create('Ext.form.Panel', {
	bodyPadding: 10,
	defaults: {anchor: '100%', labelWidth: 100},
	items: [
		{xtype: 'combo', name: 'ssId', fieldLabel: '子系统', store: ssIds, allowBlank: false},
		{xtype: 'textfield', name: 'dsName', fieldLabel: '数据源名称', allowBlank: false},
		{xtype: 'combo', name: 'dsType', fieldLabel: '类型', store: ['JDBC', 'JNDI'], editable: false, value: 'JDBC'},
		{xtype: 'textfield', name: 'driverName', fieldLabel: '驱动类'},
		{xtype: 'textfield', name: 'nameOrUrl', fieldLabel: 'URL或JNDI名', allowBlank: false},
		{xtype: 'textfield', name: 'jdbcUsername', fieldLabel: '用户名'},
		{xtype: 'textfield', name: 'jdbcPassword', fieldLabel: '密码', inputType: 'password'},
		{xtype: 'textfield', name: 'newPassword', fieldLabel: '新密码(不改留空)', inputType: 'password'},
		{xtype: 'combo', name: 'enable', fieldLabel: '启用', store: ['Y', 'N'], editable: false, value: 'Y'},
		{xtype: 'textfield', name: 'validTable', fieldLabel: '校验表'},
		{xtype: 'textfield', name: 'initialSize', fieldLabel: '初始连接数'},
		{xtype: 'textfield', name: 'maxActive', fieldLabel: '最大连接数'},
		{xtype: 'textfield', name: 'maxWait', fieldLabel: '最长等待(毫秒)'}
	]
});

var dsWin = Ext.create('Ext.window.Window', {
	title: '数据源', width: 480, modal: true, closeAction: 'hide', layout: 'fit', items: dsForm,
	buttons: [{text: '测试连接', handler: function() {
		var v = dsForm.getForm().getValues();
		var pwd = dsWin.rec ? (v.newPassword || dsWin.rec.get('jdbcPassword')) : v.jdbcPassword;
		request('testDatabaseConnection.ajax?f=BSYS.0404', {driverName: v.driverName, nameOrUrl: v.nameOrUrl,
				jdbcUsername: v.jdbcUsername, jdbcPassword: pwd, dsType: v.dsType}, function(text) {
			Ext.Msg.alert('提示', text == 'success' ? '连接成功' : '连接失败');
		});
	}}, {text: '保存', handler: function() {
		var f = dsForm.getForm();
		if (!f.isValid()) return;
		var v = f.getValues();
		if (dsWin.rec) {
			delete v.jdbcPassword;
			request('editDataSource.ajax?f=BSYS.0404.edit', v, function(text) {
				if (Ext.decode(text).success == 'true') { dsWin.hide(); dsStore.load(); }
				else Ext.Msg.alert('提示', '未修改(没有变化或记录不存在)');
			});
		} else {
			delete v.newPassword;
			request('addDatabase.ajax?f=BSYS.0404.add', v, function(text) {
				if (Ext.decode(text).success == 'true') { dsWin.hide(); dsStore.load(); }
				else Ext.Msg.alert('提示', '该子系统的数据源已存在');
			});
		}
	}}, {text: '取消', handler: function() { dsWin.hide(); }}]
});

function openDsWin(rec) {
	var f = dsForm.getForm();
	dsWin.rec = rec;
	f.reset();
	if (rec) f.loadRecord(rec);
	f.findField('ssId').setReadOnly(!!rec);
	f.findField('dsName').setReadOnly(!!rec);
	f.findField('jdbcPassword').setVisible(!rec);
	f.findField('newPassword').setVisible(!!rec);
	dsWin.show();
}

// ---------- 数据源列表 ----------
var dsGrid = Ext.create('Ext.grid.Panel', {
	region: 'north', height: 230, split: true, title: '数据源',
	store: dsStore,
	selModel: Ext.create('Ext.selection.CheckboxModel'),
	columns: [
		{text: '子系统', dataIndex: 'ssId', width: 80},
		{text: '名称', dataIndex: 'dsName', width: 100},
		{text: '类型', dataIndex: 'dsType', width: 60},
		{text: '驱动类', dataIndex: 'driverName', width: 200},
		{text: 'URL或JNDI名', dataIndex: 'nameOrUrl', flex: 1},
		{text: '用户名', dataIndex: 'jdbcUsername', width: 100},
		{text: '启用', dataIndex: 'enable', width: 50},
		{text: '校验表', dataIndex: 'validTable', width: 90},
		{text: '初始连接数', dataIndex: 'initialSize', width: 80},
		{text: '最大连接数', dataIndex: 'maxActive', width: 80},
		{text: '最长等待', dataIndex: 'maxWait', width: 80}
	],
	tbar: [
		{text: '刷新', handler: function() { dsStore.load(); }},
		{text: '新增', handler: function() { openDsWin(null); }},
		{text: '修改', handler: function() { var rec = current(); if (rec) openDsWin(rec); }},
		{text: '删除', handler: function() {
			var recs = selected();
			if (!recs.length) { Ext.Msg.alert('提示', '请选择要删除的数据源'); return; }
			var ids = Ext.Array.map(recs, function(r) { return r.get('ssId'); }).join(',');
			Ext.Msg.confirm('确认', '删除子系统 ' + ids + ' 的数据源?', function(b) {
				if (b != 'yes') return;
				request('DatasourceDelete.ajax?f=BSYS.0404.del', {ssId: ids}, function(text) {
					Ext.Msg.alert('提示', text == 'success' ? '删除成功' : '删除失败');
					dsStore.load();
				});
			});
		}},
		{text: '测试连接', handler: function() {
			var rec = current();
			if (rec) request('jdbcText.ajax?f=BSYS.0404', conn(rec), function(text) {
				Ext.Msg.alert('提示', text == 'success' ? '连接成功' : '连接失败');
			});
		}},
		{text: '同步系统连接', handler: function() {
			request('asyncDatasource.ajax?f=BSYS.0404.async', {}, function(text) {
				Ext.Msg.alert('提示', text == 'success' ? '同步成功' : '同步失败(可能已存在)');
				dsStore.load();
			});
		}},
		{text: '刷新连接池', handler: function() {
			var recs = selected();
			if (!recs.length) { Ext.Msg.alert('提示', '请选择数据源'); return; }
			var names = Ext.Array.map(recs, function(r) { return r.get('dsName'); }).join(',');
			request('resetDataSource.ajax?f=BSYS.0404.reset', {dsNames: names}, function(text) {
				Ext.Msg.alert('提示', Ext.decode(text).success == 'true' ? '刷新成功' : '刷新失败');
			});
		}}
	]
});

// ---------- 表 ----------
var searchField = Ext.create('Ext.form.field.Text', {width: 130, emptyText: '表名'});

function toNodes(list) {
	return Ext.Array.map(list || [], function(n) {
		var c = toNodes(n.children);
		return {id: n.id, text: n.text, leaf: c.length == 0, expanded: true, children: c};
	});
}

var tableTree = Ext.create('Ext.tree.Panel', {
	region: 'west', width: 260, split: true, title: '表', rootVisible: false,
	store: Ext.create('Ext.data.TreeStore', {root: {expanded: true, children: []}}),
	tbar: [searchField, {text: '查询', handler: function() {
		var rec = current();
		if (!rec) return;
		request('getUserTableTree.ajax?f=BSYS.0404', Ext.apply({searchText: searchField.getValue()}, conn(rec)), function(text) {
			var o = text ? Ext.decode(text) : null;
			if (!o) { Ext.Msg.alert('提示', '读取表失败'); return; }
			tableTree.setRootNode({expanded: true, children: toNodes(o)});
		});
	}}],
	listeners: {itemclick: function(v, node) {
		if (node.isLeaf() && node.getDepth() > 1) sqlArea.setValue('select * from ' + node.get('text'));
	}}
});

// ---------- SQL ----------
var sqlArea = Ext.create('Ext.form.field.TextArea', {region: 'north', height: 110, split: true});
var maxField = Ext.create('Ext.form.field.Number', {fieldLabel: '最多行数', labelWidth: 60, width: 140, value: 100, minValue: 1});
var resultPanel = Ext.create('Ext.panel.Panel', {region: 'center', layout: 'fit'});

// BLOB 单元格的定位串 "BLOB,表名,主键值": 查询的第一列应为表的主键, 如 select ID, DATA from T
function blobKey(fields, rec) {
	var m = /from\s+([\w.]+)/i.exec(sqlArea.getValue());
	return 'BLOB,' + (m ? m[1] : '') + ',' + rec.get(fields[0]);
}

function uploadBlob(field, key) {
	var form = Ext.create('Ext.form.Panel', {bodyPadding: 10,
		items: [{xtype: 'filefield', name: 'update_file', fieldLabel: '文件', anchor: '100%', allowBlank: false}]});
	var win = Ext.create('Ext.window.Window', {title: '上传替换 ' + field, width: 400, modal: true, layout: 'fit', items: form,
		buttons: [{text: '上传', handler: function() {
			if (!form.getForm().isValid()) return;
			var done = function(f, action) {
				Ext.Msg.alert('提示', action.result && action.result.success == 'true' ? '替换成功' : '替换失败');
				win.close();
			};
			form.getForm().submit({url: 'updateFile.do?f=BSYS.0404.updata', params: {sql: key, field: field},
				success: done, failure: done});
		}}]});
	win.show();
}

function showResult(r) {
	var blobs = {};
	var columns = Ext.Array.map(r.fieldheader, function(h) {
		if (h.xtype == 'actioncolumn') blobs[h.dataIndex] = true;
		return {text: h.text, dataIndex: h.dataIndex};
	});
	var grid = Ext.create('Ext.grid.Panel', {
		store: Ext.create('Ext.data.Store', {fields: r.fields, data: r.listTable}),
		columns: columns,
		listeners: {cellclick: function(view, td, cellIndex, rec, tr, rowIndex, e) {
			var field = grid.headerCt.getGridColumns()[cellIndex].dataIndex;
			if (!blobs[field]) return;
			var key = blobKey(r.fields, rec);
			Ext.create('Ext.menu.Menu', {items: [
				{text: '上传替换', handler: function() { uploadBlob(field, key); }},
				{text: '下载', handler: function() { download('downloadFile.ajax?f=BSYS.0404.download', {field: field, mysql: key}); }}
			]}).showAt(e.getXY());
		}}
	});
	resultPanel.removeAll();
	resultPanel.add(grid);
}

function runSql() {
	var rec = current();
	var sql = Ext.String.trim(sqlArea.getValue());
	if (!rec || !sql) return;
	request('sqlQuery.ajax?f=BSYS.0404', Ext.apply({sql: sql, maxTotal: maxField.getValue() || 100}, conn(rec)), function(text) {
		var r = Ext.decode(text);
		if (r.error) Ext.Msg.alert('错误', Ext.String.htmlEncode(r.error));
		else if (r.nonQueryTable !== undefined) Ext.Msg.alert('提示', '影响行数: ' + r.nonQueryTable);
		else showResult(r);
	});
}

function importXls() {
	var rec = current();
	if (!rec) return;
	var form = Ext.create('Ext.form.Panel', {bodyPadding: 10,
		items: [{xtype: 'filefield', name: 'filePath', fieldLabel: 'xls文件(文件名=表名)', labelWidth: 130, anchor: '100%', allowBlank: false}]});
	var win = Ext.create('Ext.window.Window', {title: '导入数据', width: 440, modal: true, layout: 'fit', items: form,
		buttons: [{text: '导入', handler: function() {
			if (!form.getForm().isValid()) return;
			var done = function(f, action) {
				var res = action.result || {};
				Ext.Msg.alert('提示', res.success ? '导入成功' : (res.msg || '导入失败'));
				win.close();
			};
			form.getForm().submit({url: 'dataOfTable.do?f=BSYS.0404.dataOfTable', params: conn(rec), success: done, failure: done});
		}}]});
	win.show();
}

var sqlPanel = Ext.create('Ext.panel.Panel', {
	region: 'center', layout: 'border', title: 'SQL',
	items: [sqlArea, resultPanel],
	tbar: [
		{text: '执行', handler: runSql}, maxField, '-',
		{text: '导出BLOB(zip)', handler: function() {
			var rec = current();
			var sql = Ext.String.trim(sqlArea.getValue());
			if (!rec) return;
			if (!sql) { Ext.Msg.alert('提示', '请输入查询语句, 如 select * from 表名'); return; }
			download('downloadBlob.do?f=BSYS.0404.downloadBlob', Ext.apply({tableName: sql}, conn(rec)));
		}},
		{text: '导入xls', handler: importXls}
	]
});

Ext.create('Ext.container.Viewport', {layout: 'border', items: [dsGrid, tableTree, sqlPanel]});
