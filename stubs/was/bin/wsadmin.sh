#!/bin/sh
# Stand-in for WebSphere's wsadmin (the host's admin tool, not to be had): runs the Jacl script
# named by -f with tclsh, with $argv/$argc and an $AdminConfig over the custom properties of each
# server's JVM. No server is connected (-conntype, -host, -port, -user, -password are ignored):
# the configuration is the profile file WAS_HOME/profiles/default/customProperties.txt, one line
# per server: <node> <server> {<name> <value> ...} (a Tcl list).
# \
exec tclsh "$0" "$@"

set profile [file join [file dirname [file dirname [file normalize [info script]]]] profiles default customProperties.txt]
set f [open $profile]
foreach line [split [read $f] \n] {
    if {[llength $line] == 3} {
        set cfg([lindex $line 0]/[lindex $line 1]) [lindex $line 2]
    }
}
close $f

# Ids: a server is <node>/<server>, its JVM <node>/<server>#jvm, a property <node>/<server>#jvm#<name>.
set AdminConfig AdminConfig
proc AdminConfig {cmd args} {
    global cfg profile
    switch -- $cmd {
        getid {
            if {[regexp {/Node:([^/]+)/Server:([^/]+)/} [lindex $args 0] -> node server]
                && [info exists cfg($node/$server)]} {
                return $node/$server
            }
            return ""
        }
        list {
            lassign $args type scope
            set server [lindex [split $scope #] 0]
            if {$type eq "JavaVirtualMachine"} {
                return $server#jvm
            }
            set ids {}
            foreach name [dict keys $cfg($server)] {
                lappend ids $server#jvm#$name
            }
            return $ids
        }
        showAttribute {
            lassign $args id attribute
            lassign [split $id #] server - name
            if {$attribute eq "name"} {
                return $name
            }
            return [dict get $cfg($server) $name]
        }
        create {
            lassign $args type scope attributes
            set server [lindex [split $scope #] 0]
            set attributes [concat {*}$attributes]
            dict set cfg($server) [dict get $attributes name] [dict get $attributes value]
            return $server#jvm#[dict get $attributes name]
        }
        remove {
            lassign [split [lindex $args 0] #] server - name
            dict unset cfg($server) $name
        }
        save {
            set f [open $profile w]
            foreach server [lsort [array names cfg]] {
                puts $f [list {*}[split $server /] $cfg($server)]
            }
            close $f
        }
        default {
            error "ERROR: AdminConfig $cmd is not in this stand-in"
        }
    }
}

set i [lsearch -exact $argv -f]
set script [lindex $argv [incr i]]
set argv [lrange $argv [incr i] end]
set argc [llength $argv]
source $script
