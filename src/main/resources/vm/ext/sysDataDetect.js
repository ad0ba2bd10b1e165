// 系统数据检测：检测项由控制器以 JSON 给出（id 即 doSingleSysDectect 的 testId）
var store = Ext.create('Ext.data.Store', {
    fields: ['id', 'name', 'percent', 'msg'],
    data: $tList
});

function runTest(record) {
    record.set('msg', '检测中...');
    Ext.Ajax.request({
        url: 'doSingleSysDectect.ajax?f=BSYS.0405',
        params: {testId: record.get('id')},
        success: function (response) {
            var result = Ext.decode(response.responseText);
            record.set('percent', result.percent);
            record.set('msg', result.msg);
            record.commit();
        },
        failure: function (response) {
            record.set('msg', '检测失败：' + response.status);
            record.commit();
        }
    });
}

var grid = Ext.create('Ext.grid.Panel', {
    title: '系统数据检测',
    store: store,
    selModel: Ext.create('Ext.selection.CheckboxModel'),
    columns: [
        {text: '编号', dataIndex: 'id', width: 60},
        {text: '检测项', dataIndex: 'name', width: 260},
        {text: '进度(%)', dataIndex: 'percent', width: 100},
        {text: '检测信息', dataIndex: 'msg', flex: 1, renderer: function (v) {
            return '<div style="white-space:normal">' + Ext.String.htmlEncode(v || '') + '</div>';
        }}
    ],
    tbar: [{
        text: '检测选中项',
        handler: function () {
            var records = grid.getSelectionModel().getSelection();
            if (records.length === 0) {
                Ext.Msg.alert('提示', '请选择要检测的项');
                return;
            }
            Ext.Array.each(records, runTest);
        }
    }, '-', {
        text: '导出Excel',
        handler: function () {
            document.getElementById('downloadFrame').src = 'exportExcel.ajax?f=BSYS.0405.exportExcel';
        }
    }]
});

Ext.create('Ext.container.Viewport', {
    layout: 'fit',
    items: [grid]
});
