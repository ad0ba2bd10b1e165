package jes.pub.entity;

/**
 * The form object of the audit log export (AuditLogController.exportAuditLogExcel), which reads
 * the request's parameters as a map; no property of it is read.
 */
public class AuditLog {
}
