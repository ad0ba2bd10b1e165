// 插件信息：按插件类型分组，列出类型的方法以及各实现 bean 中对应的方法
var store = Ext.create('Ext.data.Store', {
    fields: ['interfaceName', 'name', 'className', 'desc', 'pluginMethod'],
    groupField: 'interfaceName',
    autoLoad: true,
    proxy: {
        type: 'ajax',
        url: 'pluginList.ajax?f=BSYS.0415.pluginList',
        reader: {type: 'json', root: 'customName'}
    }
});

// pluginMethod 的每一项对应一个实现 bean（没有实现该方法时为 null）
function implText(list) {
    var lines = [];
    Ext.Array.each(list, function (item) {
        if (item === null) {
            lines.push('(未实现)');
        } else {
            lines.push(Ext.String.htmlEncode((item.className || '') + ' : ' + (item.desc || item.name || '')));
        }
    });
    return '<div style="white-space:normal">' + lines.join('<br/>') + '</div>';
}

Ext.create('Ext.container.Viewport', {
    layout: 'fit',
    items: [{
        xtype: 'grid',
        title: '插件信息',
        store: store,
        features: [{ftype: 'grouping', groupHeaderTpl: '插件类型：{name}'}],
        columns: [
            {text: '方法', dataIndex: 'name', width: 160},
            {text: '说明', dataIndex: 'desc', width: 200},
            {text: '类', dataIndex: 'className', width: 260},
            {text: '实现（每个 bean 一行）', dataIndex: 'pluginMethod', flex: 1, renderer: implText}
        ],
        tbar: [{
            text: '刷新',
            handler: function () {
                store.load();
            }
        }]
    }]
});
