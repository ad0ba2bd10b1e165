// 定时任务查看：本节点已排程的任务及其下次执行日期
var store = Ext.create('Ext.data.Store', {
    fields: ['taskId', 'lastRunDate', 'frequenceType', 'status', 'offsetDay', 'startTime', 'nextExcuteTime', 'info'],
    autoLoad: true,
    proxy: {
        type: 'ajax',
        url: 'schedulerTaskList.ajax?f=BSYS.0415.schedulerTaskList',
        reader: {type: 'json'}
    }
});

Ext.create('Ext.container.Viewport', {
    layout: 'fit',
    items: [{
        xtype: 'grid',
        title: '定时任务',
        store: store,
        columns: [
            {text: '任务ID', dataIndex: 'taskId', width: 180},
            {text: '频度', dataIndex: 'frequenceType', width: 80},
            {text: '偏移天数', dataIndex: 'offsetDay', width: 80},
            {text: '启动时间', dataIndex: 'startTime', width: 100},
            {text: '上次执行日期', dataIndex: 'lastRunDate', width: 120},
            {text: '下次执行日期', dataIndex: 'nextExcuteTime', width: 120},
            {text: '状态', dataIndex: 'status', width: 90},
            {text: '说明', dataIndex: 'info', flex: 1}
        ],
        tbar: [{
            text: '刷新',
            handler: function () {
                store.load();
            }
        }]
    }]
});
