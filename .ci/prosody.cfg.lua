-- Debian's prosody as the chat library's XMPP server (com.android.library.chatapp.ChatController):
-- c2s on 127.0.0.1:5222 (the settings chat.host / chat.port), encrypted by STARTTLS with the certificate .ci/run makes, the domain the code names
-- (ChatLibConstants.ServerConstants.DOMAIN), its group chat service, stream management for the sent acks, and
-- in-band registration, by which the replacement server's api/user/register/ makes a signed-in number's chat account
-- (open to anyone who reaches 127.0.0.1:5222: for this machine only).
-- .ci/run copies it to /etc/prosody/message-ci.cfg.lua and starts it as the prosody user (prosody --config ... -D).
certificates = "/etc/prosody/certs"
pidfile = "/var/lib/prosody/prosody.pid"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster"; "tls"; "saslauth"; "disco"; "smacks"; "ping"; "posix"; "register" }
allow_registration = true
modules_disabled = { "s2s" }
authentication = "internal_hashed"
c2s_require_encryption = true
log = { info = "/var/lib/prosody/prosody.log" }

VirtualHost "chatservice.example"

Component "conference.chatservice.example" "muc"
