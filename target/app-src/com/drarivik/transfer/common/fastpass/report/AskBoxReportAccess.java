package com.drarivik.transfer.common.fastpass.report;

/**
 * Has no fields or methods and adds nothing to the report classes beside it.
 */
class AskBoxReportAccess {
}
