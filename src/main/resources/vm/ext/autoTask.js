// 自动任务维护：列表、查看/修改（只改启用标志、服务器名、执行器）、新增
var store = Ext.create('Ext.data.Store', {
    fields: ['taskId', 'taskName', 'taskType', 'taskDesc', 'taskRunner', 'taskInstance', 'taskConfig',
        'enableFlag', 'serverName', 'runLock'],
    autoLoad: true,
    proxy: {
        type: 'ajax',
        url: 'getAutoTaskList.ajax?f=BSYS.0409.getAutoTaskList',
        reader: {type: 'json', root: 'autoTasks'}
    }
});

// task 为空时是新增，否则是修改（只有修改接口接受的字段可编辑）
function openForm(task) {
    var isAdd = !task;
    var form = Ext.create('Ext.form.Panel', {
        bodyPadding: 10,
        border: false,
        defaults: {xtype: 'textfield', anchor: '100%', labelWidth: 90, readOnly: !isAdd},
        items: [
            {name: 'taskId', fieldLabel: '任务ID', allowBlank: false},
            {name: 'taskName', fieldLabel: '任务名称'},
            {name: 'taskType', fieldLabel: '任务类型'},
            {name: 'taskRunner', fieldLabel: '执行器', readOnly: false},
            {name: 'taskInstance', fieldLabel: '执行参数'},
            {name: 'taskConfig', fieldLabel: '调度配置'},
            {
                xtype: 'combo', name: 'enableFlag', fieldLabel: '是否启用', readOnly: false,
                store: [['Y', '启用'], ['N', '停用']], editable: false, value: 'Y'
            },
            {name: 'serverName', fieldLabel: '服务器名', readOnly: false},
            {xtype: 'textarea', name: 'taskDesc', fieldLabel: '任务描述'}
        ]
    });
    if (!isAdd) {
        form.getForm().setValues(task);
    }
    var win = Ext.create('Ext.window.Window', {
        title: isAdd ? '新增自动任务' : '修改自动任务',
        width: 480,
        modal: true,
        items: [form],
        buttons: [{
            text: '保存',
            handler: function () {
                var basic = form.getForm();
                if (!basic.isValid()) {
                    return;
                }
                if (isAdd) {
                    basic.submit({
                        url: 'addAutotask.ajax?f=BSYS.0409.addAutotask',
                        success: function (f, action) {
                            Ext.Msg.alert('提示', action.result.msg);
                            win.close();
                            store.load();
                        },
                        failure: function (f, action) {
                            Ext.Msg.alert('提示', action.result ? action.result.msg : '请求失败');
                        }
                    });
                } else {
                    Ext.Ajax.request({
                        url: 'updateAutotask.ajax?f=BSYS.0409.updateAutotask',
                        params: basic.getValues(),
                        success: function (response) {
                            if (response.responseText === 'success') {
                                Ext.Msg.alert('提示', '修改成功');
                                win.close();
                                store.load();
                            } else {
                                Ext.Msg.alert('提示', '修改失败');
                            }
                        },
                        failure: function (response) {
                            Ext.Msg.alert('错误', '请求失败：' + response.status);
                        }
                    });
                }
            }
        }, {
            text: '取消',
            handler: function () {
                win.close();
            }
        }]
    });
    win.show();
}

var grid = Ext.create('Ext.grid.Panel', {
    title: '自动任务',
    store: store,
    columns: [
        {text: '任务ID', dataIndex: 'taskId', width: 160},
        {text: '任务名称', dataIndex: 'taskName', width: 140},
        {text: '任务类型', dataIndex: 'taskType', width: 80},
        {text: '执行器', dataIndex: 'taskRunner', width: 160},
        {text: '执行参数', dataIndex: 'taskInstance', width: 120},
        {text: '调度配置', dataIndex: 'taskConfig', width: 140},
        {text: '是否启用', dataIndex: 'enableFlag', width: 70},
        {text: '服务器名', dataIndex: 'serverName', width: 100},
        {text: '运行锁', dataIndex: 'runLock', width: 60},
        {text: '任务描述', dataIndex: 'taskDesc', flex: 1}
    ],
    tbar: [{
        text: '刷新',
        handler: function () {
            store.load();
        }
    }, {
        text: '新增',
        handler: function () {
            openForm(null);
        }
    }, {
        text: '修改',
        handler: function () {
            var record = grid.getSelectionModel().getSelection()[0];
            if (!record) {
                Ext.Msg.alert('提示', '请选择一条任务');
                return;
            }
            // 按 ID 重新取一次任务再编辑
            Ext.Ajax.request({
                url: 'autoTaskById.ajax?f=BSYS.0409.autoTaskById',
                params: {taskId: record.get('taskId')},
                success: function (response) {
                    openForm(Ext.decode(response.responseText));
                },
                failure: function (response) {
                    Ext.Msg.alert('错误', '请求失败：' + response.status);
                }
            });
        }
    }]
});

Ext.create('Ext.container.Viewport', {
    layout: 'fit',
    items: [grid]
});
