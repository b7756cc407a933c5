-- The chat's XMPP server: Debian's prosody (apt-get install -y prosody), run in the foreground from
-- the project's root as `prosody --config stubs/prosody/prosody.cfg.lua -F` (the tests' helper
-- com.ralsazo.testsupport.Xmpp does that once per JVM). It serves the domain the app names
-- (com.ralsazo.chat.utils.ContansUtils.serverName) and its group-chat component "conference."
-- on 127.0.0.1:5222 only; stubs/hosts maps both names there. Accounts, rosters and offline
-- messages live under target/prosody (data_path, relative to the project's root).

data_path = "target/prosody"
pidfile = "prosody.pid" -- under data_path
log = { info = "target/prosody/prosody.log" }

-- Not the system service: started by whoever runs the tests (also root in CI), never switching user.
run_as_root = true

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
http_ports = { }
https_ports = { }
component_ports = { }
admin_socket = "prosody.sock" -- under data_path

-- TLS (STARTTLS on 5222, which the app requires): the local server's key and certificate
-- (stubs/server/tls/server.p12 as PEM, made by make-stores.sh; the CA the tests trust signed it).
-- Relative to this file's folder, which holds no per-host files: this pair serves every host.
certificates = "."
ssl = { key = "server.key"; certificate = "server.crt" }

modules_enabled = {
	"roster"; "saslauth"; "tls"; "disco"; "presence"; "message"; "iq"; "ping"; "offline"; "posix";
}
modules_disabled = { "s2s"; "dialback"; "admin_shell" }

-- The tests' plain Smack peers may still connect without TLS; the passwords are stored hashed (SCRAM).
authentication = "internal_hashed"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = false

VirtualHost "msg.chat-server.example"

Component "conference.msg.chat-server.example" "muc"
	restrict_room_creation = false
