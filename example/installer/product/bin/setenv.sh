#!/bin/sh
# Managing Server environment
TEMP=/var/tmp
LOG_COMMON_DIR=/opt/custom/logs
JDBC_DRIVER_JAR='/opt/oracle/ojdbc14.jar'
export TEMP LOG_COMMON_DIR JDBC_DRIVER_JAR
