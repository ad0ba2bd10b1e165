// jar 包信息：主清单与各 jes- jar 的清单、大小、MD5；按类名查询所在 jar
var store = Ext.create('Ext.data.Store', {
    fields: ['jarName', 'jarFileLength', 'jarFileMD5'],
    autoLoad: true,
    proxy: {
        type: 'ajax',
        url: 'jarInfoList.ajax?f=BSYS.0413.jarInfoList',
        reader: {type: 'json'}
    }
});

// 每条记录除 jarName/jarFileLength/jarFileMD5 外的键都是 MANIFEST.MF 的属性
function manifestText(v, meta, record) {
    var lines = [];
    Ext.Object.each(record.raw, function (k, val) {
        if (k !== 'jarName' && k !== 'jarFileLength' && k !== 'jarFileMD5') {
            lines.push(Ext.String.htmlEncode(k + ': ' + Ext.String.trim(String(val))));
        }
    });
    return '<div style="white-space:normal">' + lines.join('<br/>') + '</div>';
}

var classField = Ext.create('Ext.form.field.Text', {
    emptyText: '类的全限定名，如 java.lang.String',
    width: 320
});

function queryJar() {
    Ext.Ajax.request({
        url: 'queryJarByClassName.ajax?f=BSYS.0413',
        params: {name: classField.getValue()},
        success: function (response) {
            Ext.Msg.alert('类所在的 jar', response.responseText);
        },
        failure: function (response) {
            Ext.Msg.alert('错误', '请求失败：' + response.status);
        }
    });
}

Ext.create('Ext.container.Viewport', {
    layout: 'fit',
    items: [{
        xtype: 'grid',
        title: 'jar 包信息',
        store: store,
        columns: [
            {text: 'jar 包', dataIndex: 'jarName', width: 220},
            {text: '大小', dataIndex: 'jarFileLength', width: 90},
            {text: 'MD5', dataIndex: 'jarFileMD5', width: 260},
            {text: '清单（MANIFEST.MF）', flex: 1, sortable: false, renderer: manifestText}
        ],
        tbar: [{
            text: '刷新',
            handler: function () {
                store.load();
            }
        }, '-', classField, {
            text: '查询所在 jar',
            handler: queryJar
        }]
    }]
});
