// 系统日志管理：目录树、目录下的文件、下载、应用路径、收藏路径
var defaultPath = '$path';
var byInst = '$instQx' === 'Y';

function failed(response) {
    Ext.Msg.alert('错误', '请求失败：' + response.status);
}

var pathField = Ext.create('Ext.form.field.Text', {
    fieldLabel: '路径',
    labelWidth: 35,
    width: 420,
    value: defaultPath
});

// 目录下的文件
var fileStore = Ext.create('Ext.data.Store', {
    fields: ['filesName', 'filetype', 'filesize', 'modifytime', 'logfilepath'],
    proxy: {
        type: 'ajax',
        url: 'getLogFileInfo.ajax?f=BSYS.0403',
        reader: {type: 'json'}
    }
});

function loadFiles() {
    fileStore.getProxy().extraParams = {path: pathField.getValue()};
    fileStore.load();
}

function showPath(path) {
    pathField.setValue(path);
    loadFiles();
}

function appPath(sysInfo) {
    Ext.Ajax.request({
        url: 'getJesSysInfo.ajax?f=BSYS.0403',
        params: {sysInfo: sysInfo},
        success: function (response) {
            showPath(response.responseText);
        },
        failure: failed
    });
}

// 目录树（按机构时只列默认路径下本机构的目录）
var tree = Ext.create('Ext.tree.Panel', {
    title: '目录',
    region: 'west',
    width: 280,
    split: true,
    store: Ext.create('Ext.data.TreeStore', {
        proxy: {
            type: 'ajax',
            url: byInst ? 'getLogFilesTreeByInst.ajax?f=BSYS.0403' : 'getLogFilesTree.ajax?f=BSYS.0403'
        },
        root: {id: 'root', text: byInst ? '机构日志目录' : '根目录', expanded: true}
    }),
    listeners: {
        itemclick: function (view, node) {
            if (node.getId() !== 'root') {
                showPath(node.getId());
            }
        }
    }
});

// 收藏路径
var favStore = Ext.create('Ext.data.Store', {
    fields: ['OBJECT_ID', 'OBJECT_VALUE', 'FULL_PATH'],
    autoLoad: true,
    proxy: {
        type: 'ajax',
        url: 'viewScFilePath.ajax?f=BSYS.0403',
        reader: {type: 'json'}
    }
});

var favCombo = Ext.create('Ext.form.field.ComboBox', {
    fieldLabel: '收藏路径',
    labelWidth: 60,
    width: 360,
    store: favStore,
    queryMode: 'local',
    editable: false,
    displayField: 'FULL_PATH',
    valueField: 'OBJECT_ID',
    listeners: {
        select: function (combo, records) {
            var path = records[0].get('OBJECT_VALUE');
            if (path) {
                showPath(path);
            }
        }
    }
});

function selectedFav() {
    var record = favCombo.findRecordByValue(favCombo.getValue());
    if (!record || !record.get('OBJECT_VALUE')) {
        Ext.Msg.alert('提示', '请先选择一个收藏路径');
        return null;
    }
    return record;
}

function favRequest(url, params) {
    Ext.Ajax.request({
        url: url,
        params: params,
        success: function (response) {
            Ext.Msg.alert('提示', response.responseText);
            favCombo.clearValue();
            favStore.load();
        },
        failure: failed
    });
}

var fileGrid = Ext.create('Ext.grid.Panel', {
    title: '文件',
    region: 'center',
    store: fileStore,
    columns: [
        {text: '文件名', dataIndex: 'filesName', width: 260},
        {text: '类型', dataIndex: 'filetype', width: 70},
        {text: '大小', dataIndex: 'filesize', width: 100},
        {text: '修改时间', dataIndex: 'modifytime', width: 150},
        {text: '完整路径', dataIndex: 'logfilepath', flex: 1}
    ],
    dockedItems: [{
        xtype: 'toolbar',
        dock: 'top',
        items: [pathField, {
            text: '查询',
            handler: loadFiles
        }, {
            text: '下载',
            handler: function () {
                var record = fileGrid.getSelectionModel().getSelection()[0];
                if (!record) {
                    Ext.Msg.alert('提示', '请选择要下载的文件');
                    return;
                }
                // 后台会再做一次 URL 解码，所以编码两次
                document.getElementById('downloadFrame').src = 'downloadLogFile.ajax?f=BSYS.0403'
                    + '&logfilepath=' + encodeURIComponent(encodeURIComponent(record.get('logfilepath')))
                    + '&filesName=' + encodeURIComponent(encodeURIComponent(record.get('filesName')));
            }
        }, '-', {
            text: '应用路径',
            menu: [
                {text: '日志目录', handler: function () { appPath('log4jPath'); }},
                {text: '启动目录', handler: function () { appPath('jesStartPath'); }},
                {text: '存储目录', handler: function () { appPath('other'); }}
            ]
        }]
    }, {
        xtype: 'toolbar',
        dock: 'top',
        items: [favCombo, {
            text: '收藏当前路径',
            handler: function () {
                var path = Ext.String.trim(pathField.getValue() || '');
                if (!path) {
                    Ext.Msg.alert('提示', '请先选择或输入路径');
                    return;
                }
                Ext.Msg.prompt('收藏路径', '收藏名称：', function (btn, name) {
                    if (btn === 'ok' && Ext.String.trim(name || '')) {
                        favRequest('addScFilePath.ajax?f=BSYS.0403', {path: path, objectId: name});
                    }
                });
            }
        }, {
            text: '设为默认',
            handler: function () {
                var record = selectedFav();
                if (record) {
                    favRequest('saveScFilePathByDefault.ajax?f=BSYS.0403', {objectId: record.get('OBJECT_ID')});
                }
            }
        }, {
            text: '删除收藏',
            handler: function () {
                var record = selectedFav();
                if (record) {
                    Ext.Msg.confirm('确认', '删除收藏路径 ' + Ext.String.htmlEncode(record.get('OBJECT_ID')) + '？', function (btn) {
                        if (btn === 'yes') {
                            favRequest('deleteScFilePath.ajax?f=BSYS.0403', {objectId: record.get('OBJECT_ID')});
                        }
                    });
                }
            }
        }]
    }]
});

Ext.create('Ext.container.Viewport', {
    layout: 'border',
    items: [tree, fileGrid]
});

if (defaultPath) {
    loadFiles();
}
